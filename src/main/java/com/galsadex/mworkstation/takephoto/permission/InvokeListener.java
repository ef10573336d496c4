/*
 * TakePhotoInvocationHandler calls this with the proxy, method and arguments of every call; any
 * answer other than WAIT lets the call run at once.
 */
package com.galsadex.mworkstation.takephoto.permission;

import com.galsadex.mworkstation.takephoto.model.InvokeParam;

/**
 * TakePhoto 的每次调用先经它检查权限；返回 WAIT 时这次调用暂不执行。
 */
public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
