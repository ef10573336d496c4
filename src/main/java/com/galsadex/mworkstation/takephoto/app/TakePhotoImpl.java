/*
 * Starts the system camera or gallery with startActivityForResult and turns the returned result
 * into a file path, which it reports to the listener. The camera's target URI is kept in a field
 * because the camera hands back no path of its own; onSaveInstanceState and onCreate carry that
 * field across recreation of the screen. A gallery result is turned into a path by querying
 * MediaStore with the returned URI.
 */
package com.galsadex.mworkstation.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.galsadex.mworkstation.takephoto.model.TImage;
import com.galsadex.mworkstation.takephoto.model.TResult;

import java.io.File;

/**
 * TakePhoto 的实现：拍照用系统相机，选图用系统相册。
 */
public class TakePhotoImpl implements TakePhoto {
    /**
     * onActivityResult uses these request codes to recognise its own results and ignores every
     * other code.
     */
    static final int RC_PICK_PICTURE_FROM_CAPTURE = 1003;
    static final int RC_PICK_PICTURE_FROM_GALLERY = 1005;

    private final Activity activity;
    private final TakeResultListener listener;
    //拍照输出的文件，界面重建时经 onSaveInstanceState 保留
    private Uri outPutUri;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outPutUri = savedInstanceState.getParcelable("outPutUri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("outPutUri", outPutUri);
    }

    @Override
    public void onPickMultiple(int limit) {
        // ACTION_PICK on the external images collection lets the user choose one image, which
        // comes back to onActivityResult under RC_PICK_PICTURE_FROM_GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startForResult(intent, RC_PICK_PICTURE_FROM_GALLERY);
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        // Stored before launching because the camera writes to this location and the result intent
        // carries no path.
        this.outPutUri = outPutUri;
        Uri target = outPutUri;
        // The FileProvider authority is the package name plus ".fileprovider"; getUriForFile
        // throws if no provider with that authority covers the path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //7.0 起不能把 file:// 地址交给相机
            target = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(outPutUri.getPath()));
        }
        // The grant flags let the camera app write through the content URI that it is given.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, target)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startForResult(intent, RC_PICK_PICTURE_FROM_CAPTURE);
    }

    /**
     * If no app handles the intent, the listener gets takeFail with a null result instead of the
     * exception reaching the caller.
     */
    private void startForResult(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.takeFail(null, "没有可用的相机或相册");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes from other requests on the same screen are left alone, with no callback.
        if (requestCode != RC_PICK_PICTURE_FROM_CAPTURE && requestCode != RC_PICK_PICTURE_FROM_GALLERY) {
            return;
        }
        // Any result other than RESULT_OK, including the user backing out, is reported as a
        // cancel.
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        String path = null;
        if (requestCode == RC_PICK_PICTURE_FROM_CAPTURE) {
            // If onCreate did not restore outPutUri after the screen was recreated, the path is
            // null here and the result is a failure.
            path = outPutUri == null ? null : outPutUri.getPath();
        } else if (data != null && data.getData() != null) {
            path = getPath(data.getData());
        }
        // Success needs an existing regular file, so a camera that saved nothing, or a gallery row
        // without a file, ends in takeFail.
        if (path != null && new File(path).isFile()) {
            listener.takeSuccess(TResult.of(TImage.of(path)));
        } else {
            listener.takeFail(null, "图片获取失败");
        }
    }

    //相册交回的地址转为文件路径
    private String getPath(Uri uri) {
        // A file URI already holds the path. Other URIs are queried for the DATA column, and a
        // null cursor or an empty one gives null.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
