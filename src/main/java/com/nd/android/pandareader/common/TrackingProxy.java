package com.nd.android.pandareader.common;

import android.content.Context;

import com.nd.android.pandareader.AnalyticsHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Wraps a listener so that each call to it is first logged as an analytics event, then handed
 * to it. The wrapper implements all the listener's interfaces.
 */
public final class TrackingProxy {

	public Object wrap(final Context context, final Object listener, final String eventId, final String eventDesc) {
		return Proxy.newProxyInstance(listener.getClass().getClassLoader(), listener.getClass().getInterfaces(),
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getDeclaringClass() != Object.class) {
							AnalyticsHelper.logEvent(context, eventId, eventDesc);
						}
						return method.invoke(listener, args);
					}
				});
	}
}
