/*
 * Carries the proxy, method and arguments of one intercepted TakePhoto call, so that
 * handlePermissionsResult can invoke the same method on the proxy with the same arguments once
 * permission is granted.
 */
package com.galsadex.mworkstation.takephoto.model;

import java.lang.reflect.Method;

/**
 * 一次经代理的 TakePhoto 调用：权限授予后用它原样再调用一次。
 */
public class InvokeParam {
    private final Object proxy;
    private final Method method;
    private final Object[] args;

    public InvokeParam(Object proxy, Method method, Object[] args) {
        this.proxy = proxy;
        this.method = method;
        this.args = args;
    }

    public Object getProxy() {
        return proxy;
    }

    public Method getMethod() {
        return method;
    }

    public Object[] getArgs() {
        return args;
    }
}
