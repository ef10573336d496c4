/*
 * Decides which runtime permissions a TakePhoto call needs, requests the missing ones, and later
 * turns the user's answer into a retry or a failure. checkPermission maps methods by name:
 * onPickFromCapture needs camera and storage, onPickMultiple needs storage, and any other method
 * needs nothing. After a request the caller keeps the InvokeParam. The screen later passes the
 * result through onRequestPermissionsResult, then hands the returned type and that InvokeParam to
 * handlePermissionsResult.
 */
package com.galsadex.mworkstation.takephoto.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.galsadex.mworkstation.takephoto.app.TakePhoto;
import com.galsadex.mworkstation.takephoto.model.InvokeParam;
import com.galsadex.mworkstation.takephoto.model.TContextWrap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * TakePhoto 的权限：拍照要相机和存储，从相册选图要存储。缺少时向用户申请（请求码 REQUEST_CODE），
 * 界面的 onRequestPermissionsResult 交给 onRequestPermissionsResult 和 handlePermissionsResult。
 */
public class PermissionManager {
    public static final int REQUEST_CODE = 2000;

    public enum TPermissionType {
        GRANTED, DENIED, WAIT, NOT_NEED
    }

    /**
     * Only the missing permissions are requested; for example, with camera granted and storage
     * not, the dialog asks for storage alone. WAIT tells the proxy not to run the call yet.
     */
    public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
        List<String> needed = new ArrayList<>();
        if ("onPickFromCapture".equals(method.getName())) {
            needed.add(Manifest.permission.CAMERA);
            needed.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else if ("onPickMultiple".equals(method.getName())) {
            needed.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            return TPermissionType.NOT_NEED;
        }
        Activity activity = contextWrap.getActivity();
        List<String> missing = new ArrayList<>();
        for (String permission : needed) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return TPermissionType.GRANTED;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
        return TPermissionType.WAIT;
    }

    /**
     * @return 不是 TakePhoto 的申请时为 NOT_NEED
     */
    public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A foreign request code gives NOT_NEED, so the screen can still handle its own permission
        // requests.
        if (requestCode != REQUEST_CODE) {
            return TPermissionType.NOT_NEED;
        }
        // An empty result array counts as a denial rather than a grant.
        if (grantResults.length == 0) {
            return TPermissionType.DENIED;
        }
        // One refusal denies the whole request, because the call needs every permission that was
        // listed.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return TPermissionType.DENIED;
            }
        }
        return TPermissionType.GRANTED;
    }

    /**
     * 授权后重新执行等待中的调用；被拒绝时报告失败。
     */
    public static void handlePermissionsResult(Activity activity, TPermissionType type, InvokeParam invokeParam,
                                               TakePhoto.TakeResultListener listener) {
        // The call is re-invoked on the proxy rather than on the implementation, so it passes
        // through the InvokeListener again before running. A null invokeParam means no call is
        // waiting.
        if (TPermissionType.GRANTED.equals(type)) {
            if (invokeParam != null) {
                try {
                    invokeParam.getMethod().invoke(invokeParam.getProxy(), invokeParam.getArgs());
                } catch (IllegalAccessException | InvocationTargetException e) {
                    e.printStackTrace();
                    listener.takeFail(null, "拍照或选图失败");
                }
            }
        } else if (TPermissionType.DENIED.equals(type)) {
            listener.takeFail(null, "没有相机或存储权限");
        }
    }
}
