/*
 * Declares the camera and gallery operations, plus the lifecycle hooks a screen forwards to them;
 * results come back through TakeResultListener. Callers pass the saved state to onCreate before
 * picking, forward onSaveInstanceState, and pass activity results to onActivityResult.
 */
package com.galsadex.mworkstation.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galsadex.mworkstation.takephoto.model.TResult;

/**
 * 拍照和从相册选图。结果在界面的 onActivityResult 交给 onActivityResult 后经 TakeResultListener 回调（主线程）。
 * 用 TakePhotoInvocationHandler.of(..).bind(..) 包装后，每次调用先检查权限。
 */
public interface TakePhoto {

    /**
     * 从系统相册选图；系统相册一次交回一张
     */
    void onPickMultiple(int limit);

    /**
     * 拍照，照片写入 outPutUri（file:// 地址）
     */
    void onPickFromCapture(Uri outPutUri);

    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
