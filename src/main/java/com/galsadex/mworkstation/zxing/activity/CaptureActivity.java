/*
 * Reads codes from the camera preview and acts on them. Once the surface exists, the camera opens
 * and each requestFrame installs a one-shot preview callback. The frame is rotated and decoded on
 * a background HandlerThread. A failed decode posts back to the main thread to ask for the next
 * frame, so only one frame is in flight at a time. A successful decode posts handleDecode, which
 * sets mHandled to stop further frames and dispatches on the scan mode. In modes 260 and 256, a
 * failed server or TCP step calls resumeScan, which clears mHandled and restarts frames. The
 * camera opens on surface creation, or on resume when the surface already exists, and closes on
 * pause or when the surface is destroyed.
 */
package com.galsadex.mworkstation.zxing.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.activity.BaseActivity;
import com.galsadex.mworkstation.activity.chat.AidChatActivity;
import com.galsadex.mworkstation.config.SosMsgType;
import com.galsadex.mworkstation.database.manager.ScanHistoryManager;
import com.galsadex.mworkstation.entity.BaseResponse;
import com.galsadex.mworkstation.entity.Emergency;
import com.galsadex.mworkstation.entity.EmergencyList;
import com.galsadex.mworkstation.entity.ScanHistoryEntity;
import com.galsadex.mworkstation.entity.chat.SosMsg;
import com.galsadex.mworkstation.entity.chat.SosMsgCreator;
import com.galsadex.mworkstation.entity.chat.SosMsgList;
import com.galsadex.mworkstation.http.OkHttpClientManager;
import com.galsadex.mworkstation.tcp.DataSendHelper;
import com.galsadex.mworkstation.tcp.DataSender;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;
import com.galsadex.mworkstation.utils.ToastHint;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.squareup.okhttp.Request;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫码: camera preview frames are decoded with zxing until a code is read. What happens with the
 * code depends on the "scanmode" extra: 261/262 hand it back to the caller (result_type and
 * result_string), 260 validates the device and binds it to the emergency ("meid", "emergency"),
 * 256 looks the code up and opens the emergency it names.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback, DataSendHelper.SendDataListener {

    /**
     * Values of the "scanmode" extra, which defaults to 256 when missing. Any value other than 256
     * and 260 takes the return-to-caller branch in handleDecode.
     */
    public static final int SCAN_MODE_QR = 256;
    public static final int SCAN_MODE_DEVICE = 260;
    public static final int SCAN_MODE_WRISTBAND = 261;
    public static final int SCAN_MODE_MEDICAL_RECORD = 262;

    public static final String RESULT_TYPE = "result_type";
    public static final String RESULT_STRING = "result_string";
    /**
     * Values of result_type. The activity result code is RESULT_OK in both cases, so callers must
     * read this extra to tell them apart.
     */
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;

    private int mScanMode;
    /**
     * Emergency id from the "meid" extra, or -1 when absent; it is sent with both the validation
     * request and the bind message.
     */
    private int mMeid;
    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera;
    /**
     * A stateful reader: its hints are set once in onCreate and it is reset after every decode
     * attempt.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();
    private HandlerThread mDecodeThread;
    /**
     * Posts to mDecodeThread's looper, so frame rotation and decoding run off the main thread.
     */
    private Handler mDecodeHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    // set once a code is taken, so later frames are ignored until scanning resumes
    private boolean mHandled;
    /**
     * Device id waiting for a bind reply. It is non-null only between sending the bind message and
     * the reply that ends it; replies that arrive while it is null are ignored.
     */
    private String mBindingDevice;

    @Override
    protected int getViewLayout() {
        return R.layout.activity_capture;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScanMode = getIntent().getIntExtra("scanmode", SCAN_MODE_QR);
        mMeid = getIntent().getIntExtra("meid", -1);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes zxing spend more time on each frame looking for a code.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        mReader.setHints(hints);
        mDecodeThread = new HandlerThread("decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.sv_capture_preview);
        surfaceView.getHolder().addCallback(this);
        // Registered for the whole activity lifetime and removed in onDestroy; mBindingDevice
        // decides whether a reply is acted on.
        DataSendHelper.getInstance().registerSendDataListener(this);
    }

    @Override
    protected void onPause() {
        // The camera is released before super.onPause. onResume reopens it only if the surface
        // still exists; otherwise surfaceCreated does.
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mSurfaceHolder != null) {
            openCamera();
        }
    }

    @Override
    protected void onDestroy() {
        DataSendHelper.getInstance().unregisterSendDataListener(this);
        // Quitting the looper drops any frame task still queued.
        mDecodeThread.quit();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        closeCamera();
    }

    private void openCamera() {
        // Returns early if the camera is already open, because both surfaceCreated and onResume
        // can call this.
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            if (mCamera == null) {
                // Camera.open() returns null when the device has no back-facing camera; that case
                // is handled like any other open error.
                throw new RuntimeException("no camera");
            }
            // The preview is shown in portrait, and onPreviewFrame turns each frame the same 90
            // degrees before decoding.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
            // Starts the one-shot frame loop; without this call no frame is ever delivered.
            requestFrame();
        } catch (Exception e) {
            closeCamera();
            onCameraFailed();
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            // The callback is cleared before release so no pending frame is delivered for this
            // camera.
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            // Nulling the field lets a later openCamera run again.
            mCamera = null;
        }
    }

    /**
     * Without a camera nothing can be decoded: a caller waiting for a result gets result_type 2.
     */
    private void onCameraFailed() {
        // Only the return-to-caller modes report the failure as an activity result; the other
        // modes show a toast instead.
        if (mScanMode == SCAN_MODE_WRISTBAND || mScanMode == SCAN_MODE_MEDICAL_RECORD) {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_TYPE, RESULT_FAILED).putExtra(RESULT_STRING, ""));
        } else {
            ToastHint.getInstance().showHint("无法打开摄像头");
        }
        finish();
    }

    private void requestFrame() {
        // No frame is requested while a code is being handled or while the camera is closed;
        // resumeScan calls this again after clearing mHandled.
        if (mCamera != null && !mHandled) {
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Only the first width*height bytes of the frame are used: the luminance plane that the
        // YUV preview formats put first.
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        mDecodeHandler.post(new Runnable() {
            @Override
            public void run() {
                // the preview is shown turned by 90 degrees: turn the luminance plane the same
                // way, so a code that lies level on the screen lies level in the frame
                byte[] rotated = new byte[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // Source pixel (x, y) goes to row x, column height-1-y of a frame that is
                        // height wide, which is a clockwise quarter turn. For example, with width
                        // 4 and height 3, pixel (0,0) lands at index 2, the top-right of the new
                        // 3-wide row.
                        rotated[x * height + height - y - 1] = data[x + y * width];
                    }
                }
                // The rotated frame is height wide and width tall, and the whole area is decoded.
                // Only a failed decode asks for another frame; after a success the next step is
                // left to handleDecode.
                if (!decode(new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false))) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread, where the camera is opened and closed;
                            // requestFrame re-checks that the camera is still open.
                            requestFrame();
                        }
                    });
                }
            }
        });
    }

    /**
     * Decodes one frame. A code found is handled on the main thread and true returned; false means
     * the frame held no readable code. Camera frames and any other source take this same path.
     */
    public boolean decode(LuminanceSource source) {
        Result result;
        try {
            // decodeWithState keeps the hints set in onCreate instead of setting them again on
            // every call.
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // This frame held no readable code.
            return false;
        } finally {
            // Runs on both success and failure, so no reader state carries over from one frame to
            // the next.
            mReader.reset();
        }
        final String text = result.getText();
        // Handling is posted so that activity state is only touched on the main thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                handleDecode(text);
            }
        });
        return true;
    }

    private void handleDecode(String text) {
        // Drops a second code whose task was posted before mHandled was set, and any result that
        // arrives after finish().
        if (mHandled || isFinishing()) {
            return;
        }
        mHandled = true;
        switch (mScanMode) {
            case SCAN_MODE_DEVICE:
                validateDevice(text);
                break;
            case SCAN_MODE_QR:
                scanQrCode(text);
                break;
            default:
                // Modes 261 and 262, and any unknown mode, hand the text straight back to the
                // caller.
                setResult(RESULT_OK, new Intent().putExtra(RESULT_TYPE, RESULT_SUCCESS).putExtra(RESULT_STRING, text));
                finish();
                break;
        }
    }

    /** Goes back to scanning after a code that could not be used. */
    private void resumeScan() {
        // Clears the guard set in handleDecode so the next decoded code is handled.
        mHandled = false;
        requestFrame();
    }

    /**
     * 260: the server checks the scanned device; a valid one is bound to this emergency over TCP
     * and, once bound, kept in the scan history.
     */
    private void validateDevice(final String deviceId) {
        // The progress dialog stays up through both validation and binding; every path that ends
        // the attempt hides it.
        showDialog("正在验证设备");
        HashMap<String, String> params = new HashMap<>();
        params.put("docid", SharedPreferencesHelper.getInstance().getDocid());
        params.put("meid", String.valueOf(mMeid));
        params.put("deviceid", deviceId);
        MyApplication.getInstance().getRequestManager().scanDeviceValidation(params, new OkHttpClientManager.ResultCallback<BaseResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                hideDialog();
                ToastHint.getInstance().showHint("设备验证失败");
                resumeScan();
            }

            @Override
            public void onResponse(BaseResponse response) {
                // An error code of 0 means the device is valid. Any other code, or a null body,
                // shows the server's message or a default text, and scanning resumes.
                if (response == null || response.getErrorCode() != 0) {
                    hideDialog();
                    ToastHint.getInstance().showHint(response != null ? response.getErrorMsg() : "设备验证失败");
                    resumeScan();
                    return;
                }
                showDialog("正在绑定设备");
                // Set before sending, so that sendDataResult can tell a reply belongs to this
                // bind.
                mBindingDevice = deviceId;
                SosMsg sosMsg = SosMsgCreator.getInstance().createBindDeviceMsg(deviceId, mMeid);
                // The dialog stays up here because the outcome arrives later through
                // sendDataResult.
                DataSender.getInstance().sendDataDevices(sosMsg);
            }
        });
    }

    @Override
    public void sendDataResult(final SosMsgList sosMsgList) {
        // TCP replies arrive off the main thread
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // No bind is pending, so the reply is ignored.
                if (mBindingDevice == null) {
                    return;
                }
                if (sosMsgList.getErrorCode() == 0) {
                    // A success reply that is empty or of another type leaves the bind pending and
                    // the dialog showing while the activity waits for a matching reply.
                    if (sosMsgList.exist() && SosMsgType.BIND_DEVICE_MSG == sosMsgList.getMsglst().get(0).getType()) {
                        // the reply names the device; kept as a default device so that
                        // MyApplication binds it to the emergencies this doctor creates
                        ScanHistoryEntity entity = new ScanHistoryEntity();
                        entity.setDeivceId(mBindingDevice);
                        entity.setDeviceName(sosMsgList.getMsglst().get(0).getDatadevice());
                        entity.setIsDefault(true);
                        ScanHistoryManager.insertOrReplace(entity);
                        // Cleared before finishing, so later replies are ignored.
                        mBindingDevice = null;
                        hideDialog();
                        ToastHint.getInstance().showHint("绑定设备成功");
                        finish();
                    }
                } else {
                    // Any reply with a nonzero error code while a bind is pending ends the
                    // attempt, and scanning resumes.
                    mBindingDevice = null;
                    hideDialog();
                    ToastHint.getInstance().showHint(sosMsgList.getErrorMsg());
                    resumeScan();
                }
            }
        });
    }

    /**
     * 256: the server looks the code up; the emergency it names opens in the chat, otherwise its
     * message is shown.
     */
    private void scanQrCode(String code) {
        showDialog("正在查询");
        HashMap<String, String> params = new HashMap<>();
        params.put("docid", SharedPreferencesHelper.getInstance().getDocid());
        params.put("code", code);
        MyApplication.getInstance().getRequestManager().scanQrCode(params, new OkHttpClientManager.ResultCallback<EmergencyList>() {
            @Override
            public void onError(Request request, Exception e) {
                hideDialog();
                ToastHint.getInstance().showHint("查询失败");
                resumeScan();
            }

            @Override
            public void onResponse(EmergencyList response) {
                // The dialog is hidden first because both outcomes end the wait.
                hideDialog();
                // Only the first emergency in the list is opened; a null or empty list is treated
                // as not found.
                if (response != null && response.getErrorCode() == 0 && response.getResult() != null && response.getResult().size() > 0) {
                    Emergency emergency = response.getResult().get(0);
                    Intent intent = new Intent(context, AidChatActivity.class);
                    intent.putExtra("emergency", emergency);
                    startActivity(intent);
                    // Finishing means that going back from the chat does not return to the
                    // scanner.
                    finish();
                } else {
                    ToastHint.getInstance().showHint(response != null ? response.getErrorMsg() : "查询失败");
                    resumeScan();
                }
            }
        });
    }
}
