/*
 * Forwards each call on a dynamic proxy to the wrapped target by reflection. When a context,
 * category and event are all set, it logs an analytics event after the call. The call is made only
 * when maxCalls is not positive or ReaderUtils.checkPair(targetHash, maxCalls) returns true;
 * otherwise invoke returns null without touching the target.
 */
package com.nd.android.pandareader.common;

import android.content.Context;
import android.text.TextUtils;

import com.nd.android.pandareader.AnalyticsHelper;
import com.nd.android.pandareader.util.ReaderUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class ProxyInvocationHandler implements InvocationHandler {

    final ProxyFactory factory;

    private Context context;

    private String category;
    private String event;
    private Object target;
    private int targetHash; // 目标对象的hashcode
    private int maxCalls;

    public ProxyInvocationHandler(ProxyFactory factory, Context context, Object target, String category, String event) {
        this.factory = factory;
        this.target = target;
        // The target's hash is captured once here, so a later change to the target's hashCode does
        // not affect the check.
        this.targetHash = target != null ? target.hashCode() : 0;
        // Fixed at 1000, so the checkPair gate is applied on every call.
        this.maxCalls = 1000;
        this.context = context;
        this.category = category;
        this.event = event;
    }

    @Override
    public final Object invoke(Object proxy, Method m, Object[] args) throws IllegalAccessException,
            InvocationTargetException {
        Object result = null;
        // maxCalls不大于0时不做检查
        if (maxCalls <= 0 || ReaderUtils.checkPair(targetHash, maxCalls)) {
            // An exception thrown by the target reaches the caller wrapped in
            // InvocationTargetException, and no event is logged.
            result = m.invoke(target, args); // 调用真正的方法
            // 行为统计
            if (context != null && !TextUtils.isEmpty(category) && !TextUtils.isEmpty(event)) {
                AnalyticsHelper.logEvent(context, category, event);
            }
        }

        return result;
    }

}
