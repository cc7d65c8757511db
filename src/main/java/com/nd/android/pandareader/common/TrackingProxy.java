/*
 * Builds a java.lang.reflect.Proxy around a listener. Its handler logs an AnalyticsHelper event
 * with the fixed id and description, then forwards the call to the listener by reflection. Only
 * interface methods can be called through the proxy, so the caller must cast the result to one of
 * the listener's interfaces.
 */
package com.nd.android.pandareader.common;

import android.content.Context;

import com.nd.android.pandareader.AnalyticsHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Wraps a listener so that each call to it is first logged as an analytics event, then handed
 * to it. The wrapper implements all the listener's interfaces.
 */
public final class TrackingProxy {

	public Object wrap(final Context context, final Object listener, final String eventId, final String eventDesc) {
		// The proxy is defined in the listener's class loader, which must be able to see every
		// collected interface.
		return Proxy.newProxyInstance(listener.getClass().getClassLoader(), allInterfaces(listener.getClass()),
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						// equals, hashCode and toString also reach this handler; they are
						// forwarded without being logged.
						if (method.getDeclaringClass() != Object.class) {
							AnalyticsHelper.logEvent(context, eventId, eventDesc);
						}
						// An exception thrown by the listener comes back from Method.invoke
						// wrapped in InvocationTargetException and is rethrown in that wrapped
						// form.
						return method.invoke(listener, args);
					}
				});
	}

	private static Class<?>[] allInterfaces(Class<?> type) {
		Set<Class<?>> interfaces = new LinkedHashSet<Class<?>>();
		// Walks up the superclass chain because getInterfaces returns only the interfaces declared
		// directly on one class; the LinkedHashSet drops repeats and keeps their order.
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Class<?> i : c.getInterfaces()) {
				interfaces.add(i);
			}
		}
		return interfaces.toArray(new Class<?>[interfaces.size()]);
	}
}
