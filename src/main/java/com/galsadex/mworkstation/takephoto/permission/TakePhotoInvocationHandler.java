/*
 * Wraps a TakePhoto in a dynamic proxy so that every interface call first asks an InvokeListener
 * about permissions. bind must run before the proxy is used, because it sets the delegate that
 * calls are forwarded to. A WAIT answer drops the call and returns null; any other answer forwards
 * the call with the same arguments.
 */
package com.galsadex.mworkstation.takephoto.permission;

import com.galsadex.mworkstation.takephoto.app.TakePhoto;
import com.galsadex.mworkstation.takephoto.model.InvokeParam;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 给 TakePhoto 套一层代理：每次调用先交给 InvokeListener 检查权限，
 * 需要等待用户授权（WAIT）时不调用，授权后由 PermissionManager.handlePermissionsResult 再调用。
 */
public class TakePhotoInvocationHandler implements InvocationHandler {
    private final InvokeListener listener;
    private TakePhoto delegate;

    private TakePhotoInvocationHandler(InvokeListener listener) {
        this.listener = listener;
    }

    public static TakePhotoInvocationHandler of(InvokeListener listener) {
        return new TakePhotoInvocationHandler(listener);
    }

    public Object bind(TakePhoto delegate) {
        this.delegate = delegate;
        // The proxy implements only the interfaces that the delegate's own class declares
        // directly; for TakePhotoImpl that is TakePhoto.
        return Proxy.newProxyInstance(delegate.getClass().getClassLoader(), delegate.getClass().getInterfaces(), this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Every call is checked, lifecycle calls such as onActivityResult included.
        PermissionManager.TPermissionType type = listener.invoke(new InvokeParam(proxy, method, args));
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            return null;
        }
        try {
            // Unwrapping InvocationTargetException rethrows the delegate's own exception to the
            // caller unchanged.
            return method.invoke(delegate, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
