/*
 * Wraps an object in a java.lang.reflect.Proxy that implements only the interfaces its own class
 * declares directly, with a ProxyInvocationHandler doing the forwarding. createProxy passes the
 * analytics context, category and action through, while createSimpleProxy passes nulls so no event
 * is logged. A null object, or any Throwable during creation, yields null, so callers must check
 * the result before casting it to one of those interfaces.
 */
package com.nd.android.pandareader.common;

import android.content.Context;

import com.nd.android.pandareaderlib.util.LogUtils;

import java.lang.reflect.Proxy;

/**
 * 构造Proxy的工厂类
 */
public final class ProxyFactory {

    /**
     * 创建接口代理实例
     * 
     * @param context
     * @param realObject
     * @param category
     * @param action
     * @return 代理实例，realObject为null或创建失败时返回null
     */
    private Object createProxyInstance(Context context, Object realObject, String category, String action) {
        if (realObject != null) {
            try {
                // Interfaces inherited only from superclasses are not included, so the proxy
                // cannot be cast to them.
                return Proxy.newProxyInstance(realObject.getClass().getClassLoader()
                        , realObject.getClass().getInterfaces()
                        , new ProxyInvocationHandler(this, context, realObject, category, action));
            } catch (Throwable t) {
                LogUtils.error(t);
            }
        }
        return null;
    }

    /**
     * 创建代理实例
     * 
     * @param context
     * @param realObject
     * @param category
     * @param action
     * @return
     */
    public final Object createProxy(Context context, Object realObject, String category, String action) {
        return createProxyInstance(context, realObject, category, action);
    }

    public final Object createSimpleProxy(Object realObject) {
        return createProxyInstance(null, realObject, null, null); // 不做行为统计
    }

}
