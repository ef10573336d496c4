/*
 * Lets a page in BaseWebActivity's WebView pick an image from the gallery or take a photo, then
 * hands the page a compressed copy. The page's callback is kept in mUploadMessage (single Uri) or
 * mUploadMessageForAndroid5 (Uri array), and a chooser is started with request code 101 or 102.
 * The activity must forward its result to onActivityResult. That method takes the camera file, or
 * resolves the gallery Uri to a path, and posts a message to the inner Handler. The handler runs
 * Luban and answers the stored callback with the compressed file, the original Uri or null. It
 * then clears that field.
 */
package com.galsadex.mworkstation.activity.web;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.compress.Luban;
import com.galsadex.mworkstation.compress.OnCompressListener;
import com.galsadex.mworkstation.print.OnJsAlertHandler;
import com.galsadex.mworkstation.utils.ToastHint;
import com.galsadex.mworkstation.widget.MDialog;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.File;

public class ChooserWebChromeClient extends WebChromeClient {
    /**
     * Request code of the chooser started by openFileChooser; 102 belongs to
     * openFileChooserImplForAndroid5. onActivityResult switches on these two to decide which
     * stored callback gets the answer.
     */
    private static final int FILECHOOSER_RESULTCODE = 101;
    private static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 102;
    /**
     * Message codes for HandleCallbackHandler: 20 and 21 carry a Bundle with "lubanFile" and
     * "result" for the single-Uri and Uri-array callbacks, 22 shows the file-creation failure
     * dialog.
     */
    private static final int MSG_CODE_HANDLE_CALLBACK = 20;
    private static final int MSG_CODE_HANDLE_CALLBACK_OVER_5 = 21;
    private static final int MSG_CODE_SHOW_CREATE_FILE_FAIL_DIALOG = 22;
    private OnJsAlertHandler mOnJsAlertHandler;//onJsAlert方法的处理类
    private ValueCallback<Uri> mUploadMessage;//openFileChooser打开文件选择器的回调
    private ValueCallback<Uri[]> mUploadMessageForAndroid5;//onShowFileChooser打开文件选择器的回调
    /**
     * Static, so it is shared by every instance. It is set each time createCameraIntent runs,
     * before the user has chosen anything. onActivityResult uses it only when the file really
     * exists; otherwise it falls back to the data of the returned intent.
     */
    private static File mOutputFile;//拍照时输出的文件
    private boolean mIsCameraAllowed = true;
    private BaseWebActivity mActivity;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that creates this client.
     */
    private HandleCallbackHandler mHandler = new HandleCallbackHandler();

    public ChooserWebChromeClient(BaseWebActivity activity) {
        mActivity = activity;
        mOnJsAlertHandler = new OnJsAlertHandler(activity);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // result.cancel() ends the page's alert call, and returning true stops the WebView from
        // showing its own dialog.
        mOnJsAlertHandler.handleAlertMessage(message);
        result.cancel();
        return true;
    }

    /**
     * acceptType is not used: the chooser always offers the image pick and, unless a video call is
     * running, the camera. The answer comes back through onActivityResult with code 101.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        mUploadMessage = uploadMsg;
        mActivity.startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_RESULTCODE);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "");
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // capture is dropped; whether the camera is offered depends only on isVideoChattingNow.
        openFileChooser(uploadMsg, acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Stored before the permission check, so that onActivityResult (code 102) or
        // onDenyFileChooser can answer it later. Returning true tells the WebView that a value
        // will be delivered through this callback.
        mUploadMessageForAndroid5 = filePathCallback;
        BaseWebActivityPermissionsDispatcher.openFileChooserImplForAndroid5WithCheck(mActivity);
        return true;
    }

    /**
     * Builds the same chooser as createDefaultOpenableIntent but also honours mIsCameraAllowed. It
     * starts it with code 102 so that onActivityResult answers the Uri-array callback.
     */
    public void openFileChooserImplForAndroid5() {
        Intent content = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent chooserIntent;
        // Passing false keeps the check silent, so no busy hint is shown.
        if (mIsCameraAllowed && !isVideoChattingNow(false))
            chooserIntent = createChooserIntent(createCameraIntent());
        else {
            // Without a camera entry, the chooser carries only the gallery pick set below.
            chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "请选择");
        }
        // EXTRA_INTENT is the chooser's main target; the camera intent, when present, is listed as
        // an extra option through EXTRA_INITIAL_INTENTS.
        chooserIntent.putExtra(Intent.EXTRA_INTENT, content);
        mActivity.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    /**
     * Answers the Uri-array callback with null so the page's file input is not left waiting; the
     * single-Uri callback is not touched here.
     */
    public void onDenyFileChooser() {
        ToastHint.getInstance().showHint("拒绝了摄像头和读写外部存储权限");
        if (mUploadMessageForAndroid5 != null) {
            mUploadMessageForAndroid5.onReceiveValue(null);
            mUploadMessageForAndroid5 = null;
        }
    }

    // Create an intent that can be used for the chooser to support both camera and photo pick.
    private Intent createDefaultOpenableIntent() {
        Intent content = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent chooserIntent;
        if (isVideoChattingNow(false)) {
            chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "请选择");
        } else
            chooserIntent = createChooserIntent(createCameraIntent());
        chooserIntent.putExtra(Intent.EXTRA_INTENT, content);
        return chooserIntent;
    }

    // Create a chooser intent to select the  source to get image from.
    private Intent createChooserIntent(Intent... intents) {
        // Each given intent becomes an extra entry in the chooser; the caller still has to add
        // EXTRA_INTENT.
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "请选择");
        return chooserIntent;
    }

    //创建用于拍照的Intent
    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The folder sits under the external storage root. The result of mkdirs is not checked; a
        // failed write only shows up later, when onActivityResult finds no file.
        File externalDataDir = new File(Environment.getExternalStorageDirectory(), "images");
        externalDataDir.mkdirs();
        // Named after the current time in milliseconds, so each call gives a new file. It replaces
        // mOutputFile even if the user later picks from the gallery.
        mOutputFile = new File(externalDataDir, System.currentTimeMillis() + ".jpg");
        // From API 21 the camera gets a content Uri from FileProvider under this authority, plus
        // write permission on it; older versions get a plain file Uri. Either way onActivityResult
        // rebuilds a file Uri from mOutputFile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(mActivity, "com.galsadex.mworkstation.fileprovider", mOutputFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mOutputFile));
        }
        return cameraIntent;
    }

    //判断当前是否正在视频通话
    private boolean isVideoChattingNow(boolean isShowHint) {
        // True only when WINDOWFLOOD is set, the float service exists and it reports a non-null
        // channel name; a null at any step gives false. The hint is shown only when isShowHint is
        // true, and every call here passes false.
        if (MyApplication.WINDOWFLOOD) {
            if (MyApplication.getInstance().getVoipFloatService() != null) {
                String channelName = MyApplication.getInstance().getVoipFloatService().getChannelName();
                if (channelName != null) {
                    if (isShowHint)
                        ToastHint.getInstance().showHint(R.string.video_busy_tip);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The keys must match those read in handleMessage, and either value may be null.
     */
    private Bundle generateBundle(File file, Uri uri) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("lubanFile", file);
        bundle.putParcelable("result", uri);
        return bundle;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri uri = null;
        File lubanFile = null;
        Bundle bundle;
        Message msg;
        switch (requestCode) {
            case FILECHOOSER_RESULTCODE:
                // On cancel or failure the page gets null at once and nothing is compressed.
                if (resultCode != Activity.RESULT_OK) {
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                    return;
                }
                if (mUploadMessage != null) {
                    // The camera photo is used only when the output file exists. Clearing the
                    // field keeps a later result from reusing this photo.
                    if (mOutputFile != null && mOutputFile.isFile() && mOutputFile.exists()) {
                        lubanFile = mOutputFile;
                        uri = Uri.fromFile(mOutputFile);
                        mOutputFile = null;
                        bundle = generateBundle(lubanFile, uri);
                    } else {
                        // Gallery pick: the content Uri is looked up for a file path in the DATA
                        // column, because Luban is given a File. originUri is kept so the page can
                        // still get the picked item if compression fails.
                        uri = intent == null ? null : intent.getData();
                        Uri originUri = uri;
                        if (uri != null) {
                            ContentResolver resolver = mActivity.getContentResolver();
                            Cursor cursor = resolver.query(uri, null, null, null, null);
                            if (cursor != null) {
                                if (cursor.moveToNext() && cursor.getColumnIndex(MediaStore.MediaColumns.DATA) != -1) {
                                    // lubanFile stays null when there is no cursor, no row or no
                                    // path column.
                                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                                    // The path goes through Uri.parse and back through toString
                                    // unchanged, so "/sdcard/DCIM/a.jpg" yields a File with that
                                    // same path.
                                    uri = Uri.parse(path);
                                    lubanFile = new File(uri.toString());
                                }
                                cursor.close();
                            }
                        }
                        // The bundle carries the original content Uri, not the resolved path.
                        bundle = generateBundle(lubanFile, originUri);
                    }
                    // Compression starts from the handler after onActivityResult has returned, not
                    // inside it.
                    msg = mHandler.obtainMessage(MSG_CODE_HANDLE_CALLBACK);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
                break;
            case FILECHOOSER_RESULTCODE_FOR_ANDROID_5:
                // null is the value sent to the page on cancel.
                Uri[] results = null;
                if (resultCode != Activity.RESULT_OK) {
                    if (mUploadMessageForAndroid5 != null) {
                        mUploadMessageForAndroid5.onReceiveValue(results);
                        mUploadMessageForAndroid5 = null;
                    }
                    return;
                }
                if (mUploadMessageForAndroid5 != null) {
                    // Same camera-or-gallery resolution as for code 101; only the callback and the
                    // message code differ.
                    if (mOutputFile != null && mOutputFile.isFile() && mOutputFile.exists()) {
                        lubanFile = mOutputFile;
                        uri = Uri.fromFile(mOutputFile);
                        mOutputFile = null;
                        bundle = generateBundle(lubanFile, uri);
                    } else {
                        uri = intent == null ? null : intent.getData();
                        Uri originUri = uri;
                        if (uri != null) {
                            ContentResolver resolver = mActivity.getContentResolver();
                            Cursor cursor = resolver.query(uri, null, null, null, null);
                            if (cursor != null) {
                                if (cursor.moveToNext() && cursor.getColumnIndex(MediaStore.MediaColumns.DATA) != -1) {
                                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                                    uri = Uri.parse(path);
                                    lubanFile = new File(uri.toString());
                                }
                                cursor.close();
                            }
                        }
                        bundle = generateBundle(lubanFile, originUri);
                    }
                    msg = mHandler.obtainMessage(MSG_CODE_HANDLE_CALLBACK_OVER_5);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
                break;
        }
    }

    /**
     * Clears the shared static file, drops pending messages and releases the handler.
     * onActivityResult must not run after this, because it posts through mHandler.
     */
    public void onDestroy() {
        mOutputFile = null;
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    /**
     * A non-static inner class, so it reads and clears the outer client's callback fields
     * directly.
     */
    private class HandleCallbackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CODE_HANDLE_CALLBACK:
                    // lubanFile is null when no path was found for a gallery item, and
                    // originResult may be null as well.
                    File lubanFile = (File) msg.getData().getSerializable("lubanFile");
                    final Uri originResult = (Uri) msg.getData().getParcelable("result");
                    Luban.with(mActivity)
                            .load(lubanFile)
                            .setCompressListener(new OnCompressListener() { //设置回调
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(File file) {
                                    // The page gets a file Uri of the compressed output.
                                    if (mUploadMessage != null) {
                                        mUploadMessage.onReceiveValue(Uri.fromFile(file));
                                        mUploadMessage = null;
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (mUploadMessage != null) {
                                        // When there is no original Uri, the failure dialog is
                                        // posted as message 22 and the page still gets null.
                                        // Otherwise the page gets the uncompressed original.
                                        if (originResult == null) {
                                            sendEmptyMessage(MSG_CODE_SHOW_CREATE_FILE_FAIL_DIALOG);
                                        }
                                        mUploadMessage.onReceiveValue(originResult);
                                        mUploadMessage = null;
                                    }
                                }
                            }).launch();
                    break;
                case MSG_CODE_HANDLE_CALLBACK_OVER_5:
                    // Reuses the variable declared in the first case.
                    lubanFile = (File) msg.getData().getSerializable("lubanFile");
                    final Uri originResult2 = (Uri) msg.getData().getParcelable("result");
                    Luban.with(mActivity)
                            .load(lubanFile)
                            .setCompressListener(new OnCompressListener() { //设置回调
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(File file) {
                                    if (mUploadMessageForAndroid5 != null) {
                                        mUploadMessageForAndroid5.onReceiveValue(new Uri[]{Uri.fromFile(file)});
                                        mUploadMessageForAndroid5 = null;
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (mUploadMessageForAndroid5 != null) {
                                        // The array callback gets null when there is nothing to
                                        // return, or else a one-element array holding the original
                                        // Uri.
                                        if (originResult2 == null) {
                                            mUploadMessageForAndroid5.onReceiveValue(null);
                                            sendEmptyMessage(MSG_CODE_SHOW_CREATE_FILE_FAIL_DIALOG);
                                        } else {
                                            mUploadMessageForAndroid5.onReceiveValue(new Uri[]{originResult2});
                                        }
                                        mUploadMessageForAndroid5 = null;
                                    }
                                }
                            }).launch();
                    break;
                case MSG_CODE_SHOW_CREATE_FILE_FAIL_DIALOG:
                    // Reached from either onError, when compression failed and no original Uri was
                    // available.
                    new MDialog.Builder(mActivity)
                            .setTitle("提示")
                            .setMessage("创建文件失败，请打开权限或重启手机！")
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .build()
                            .show();
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
