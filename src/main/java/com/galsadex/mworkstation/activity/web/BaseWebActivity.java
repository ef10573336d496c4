/*
 * Hosts a JavaScript-bridge web page whose URL, title and emergency context come from the
 * launching intent, and answers the page's native requests for voice recording, code scanning,
 * photos, photo preview and jumping to the aid chat. Bridge handlers store the page's callback in
 * a field and post work to mHandler, which runs on the thread that created the activity. Results
 * from the recorder, camera, scanner, network and printer broadcasts come back through the same
 * handler. The handler replies to the stored callback and clears it, so each request gets at most
 * one reply. onDestroy detaches the recorder listeners, the push listener and the receiver, then
 * clears and destroys the web view.
 */
package com.galsadex.mworkstation.activity.web;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.activity.BaseActivity;
import com.galsadex.mworkstation.activity.EmergencyListActivity;
import com.galsadex.mworkstation.activity.PrinterNetConfigActivity;
import com.galsadex.mworkstation.activity.chat.AidChatActivity;
import com.galsadex.mworkstation.common.Constant;
import com.galsadex.mworkstation.common.GSONUtil;
import com.galsadex.mworkstation.compress.Luban;
import com.galsadex.mworkstation.compress.OnCompressListener;
import com.galsadex.mworkstation.config.SosMsgType;
import com.galsadex.mworkstation.entity.Emergency;
import com.galsadex.mworkstation.entity.GetUrlByCreateEntity;
import com.galsadex.mworkstation.entity.chat.SosMsg;
import com.galsadex.mworkstation.entity.chat.SosMsgList;
import com.galsadex.mworkstation.http.OkHttpClientManager;
import com.galsadex.mworkstation.jsbridge.BridgeHandler;
import com.galsadex.mworkstation.jsbridge.BridgeWebView;
import com.galsadex.mworkstation.jsbridge.BridgeWebViewClient;
import com.galsadex.mworkstation.jsbridge.CallBackFunction;
import com.galsadex.mworkstation.jsbridge.DefaultHandler;
import com.galsadex.mworkstation.record.AudioServer;
import com.galsadex.mworkstation.takephoto.app.TakePhoto;
import com.galsadex.mworkstation.takephoto.app.TakePhotoImpl;
import com.galsadex.mworkstation.takephoto.model.InvokeParam;
import com.galsadex.mworkstation.takephoto.model.TContextWrap;
import com.galsadex.mworkstation.takephoto.model.TResult;
import com.galsadex.mworkstation.takephoto.permission.InvokeListener;
import com.galsadex.mworkstation.takephoto.permission.PermissionManager;
import com.galsadex.mworkstation.takephoto.permission.TakePhotoInvocationHandler;
import com.galsadex.mworkstation.tcp.TCPCommunicationService;
import com.galsadex.mworkstation.utils.FileUpload;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;
import com.galsadex.mworkstation.utils.ToastHint;
import com.galsadex.mworkstation.widget.CommonListPopupWindow;
import com.galsadex.mworkstation.widget.MDialog;
import com.galsadex.mworkstation.widget.TitleLayout;
import com.galsadex.mworkstation.zxing.activity.CaptureActivity;
import com.squareup.okhttp.Request;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.vise.log.ViseLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class BaseWebActivity extends BaseActivity implements AudioServer.AudioRecordVolumeListener,
        AudioServer.FileCreateFailListener,TCPCommunicationService.PushDataListener,InvokeListener,TakePhoto.TakeResultListener {

    @BindView(R.id.base_web_webview)
    protected BridgeWebView mWebView;
    @BindView(R.id.base_web_root_l)
    protected FrameLayout mRootLayout;
    @BindView(R.id.base_web_loading_layout)
    protected FrameLayout mLoadingLayout;
    @BindView(R.id.base_web_progressbar)
    protected ProgressBar mProgressBar;
    @BindView(R.id.base_web_audio_record_iv)
    protected ImageView mRecordIv;
    @BindView(R.id.base_web_title)
    protected TitleLayout mTitleLayout;
    @BindView(R.id.tv_print_setting)
    protected TextView printSettingTv;

    /**
     * A clickable full-size overlay added to mRootLayout while an H5 recording runs, so taps
     * cannot reach the page; it is built once and then re-added and removed for each recording.
     */
    private View mCoverView;
    private ChooserWebChromeClient mWebChromeClient;
    /**
     * The page callbacks for audio, scan and photo requests are kept until their result is ready;
     * each is set to null after use, so a later result finds no callback and is dropped.
     */
    private CallBackFunction mAudioRecordCallback;
    private CallBackFunction mScanCallback;
    private CallBackFunction mPhotoCallback;
    /**
     * Set whenever a stop request is handled; a start request within 1000 ms of it is refused.
     */
    private long mLastRecordTime;
    private boolean mIsRecordingInH5 = false;
    /**
     * Compared with the stop time to reject recordings of 1000 ms or less.
     */
    private long mRecordStartTime = -1;
    /**
     * The file is created in Constant.AUDIO_DIR, and the stop step reads or deletes it under this
     * same name.
     */
    private String mAudioFileName;
    private PreviewPhotoFragment mPreviewPhotoFragment;
    /**
     * This is -2 when the intent has no "meid". It is matched against the VoIP channel name, the
     * emergency being recorded, and the meid of pushed end messages.
     */
    private int mMeid;
    /**
     * Defaults to true; when false, registerJsHandler is skipped and the page gets no native
     * handlers.
     */
    private boolean mCanOperate;
    private boolean mFromMain;
    /**
     * True only for the title "动态数据"; in this class it only makes each finished page's title
     * replace the bar title.
     */
    protected boolean mBackAllTheWay;

    //模板id，未传入时为-2
    private int mModuleMainId=-2;

    //扫描模式：二维码，身份证；腕带
    private int mScanMode;

    private String mUrl;//要加载的url
    /**
     * Custom message codes for mHandler; codes 0 and 1 are used as plain literals for starting and
     * stopping an H5 recording.
     */
    private static final int MSG_CODE_SCAN_ACTION = 16;
    private static final int MSG_CODE_GET_URL_ACTION=17;

    private static final int MSG_CODE_UPDATE_VOLUME = 18;
    private static final int MSG_CODE_SHOW_END_DIALOG = 19;
    private static final int MSG_CODE_SHOW_CREATE_FILE_FAIL_DIALOG = 22;
    private static final int MSG_CODE_SEND_IMAGE_TO_WEB = 23;
    private static final int ON_SHOW_DIALOG = 4097;
    private static final int ON_HIDE_DIALOG = 4098;


    //打开照相机和相册
    private TakePhoto mTakePhoto;
    /**
     * Stored only when the TakePhoto permission check answers WAIT, and passed back in
     * onRequestPermissionsResult so the pending photo action can resume.
     */
    private InvokeParam invokeParam;

    /**
     * The request code for CaptureActivity; onActivityResult branches on it.
     */
    private static final int SCAN_QRCODE = 100;

    /**
     * A finished page URL containing this text shows the print-settings button; any other URL
     * hides it.
     */
    final String sosMonitoringUrlStr = "HealthD6View.aspx";

    /**
     * Holds the activity weakly, so a compression that finishes after the activity is collected
     * does nothing but its toast.
     */
    private static class WebOnCompressedListener implements OnCompressListener {

        private WeakReference<BaseWebActivity> mReference;

        public WebOnCompressedListener(BaseWebActivity baseWebActivity) {
            mReference = new WeakReference<>(baseWebActivity);
        }

        @Override
        public void onStart() {

        }

        /**
         * Base64 encoding of the compressed image is moved onto a new thread, and its result comes
         * back to mHandler.
         */
        @Override
        public void onSuccess(File file) {
            if (mReference.get() != null) {
                new Thread(new TransformImageRunnable(mReference.get(), file)).start();
            }
        }

        @Override
        public void onError(Throwable e) {
            // The failure toast is shown even when the activity is gone; the progress dialog is
            // hidden only if it still exists.
            ToastHint.getInstance().showHint("图片获取失败");
            if (mReference.get() != null)
                mReference.get().hideDialog();
        }
    }

    /**
     * Builds the JSON that the page's takePhoto callback receives, then hands it to the activity's
     * handler.
     */
    private static class TransformImageRunnable implements Runnable {
        private File mFile;

        private WeakReference<BaseWebActivity> mReference;

        public TransformImageRunnable(BaseWebActivity activity, File file) {
            mReference = new WeakReference<>(activity);
            mFile = file;
        }

        @Override
        public void run() {
            JSONObject jo = null;
            try {
                // The keys "image", "localUrl" and "FileName" carry the base64 data, the file path
                // and the file name.
                jo = new JSONObject().put("image", FileUpload.Bitmap2StrByBase64(mFile)).put("localUrl", mFile.getPath()).put("FileName", mFile.getName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Posted as MSG_CODE_SEND_IMAGE_TO_WEB so the dialog is hidden and the callback is
            // answered on the handler's thread; if the activity was collected, the result is
            // dropped.
            if (mReference.get() != null && mReference.get().mHandler != null) {
                Message msg = mReference.get().mHandler.obtainMessage();
                msg.obj = jo;
                msg.what = MSG_CODE_SEND_IMAGE_TO_WEB;
                mReference.get().mHandler.sendMessage(msg);
            }
        }
    }


    /**
     * The button is visible only on the page matched by sosMonitoringUrlStr.
     */
    @OnClick(R.id.tv_print_setting)
    protected void onPrintSetting(){
        Intent intent = new Intent(context, PrinterNetConfigActivity.class);
        startActivity(intent);
    }

    /**
     * Created with the no-argument constructor during activity construction, so it runs on that
     * thread's looper; background callbacks send messages here instead of touching views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Start request with debounce. If the last stop was at 10000 ms, a start at 10600
                // (600 ms later) shows the toast, while one at 11200 proceeds. It also does
                // nothing while an H5 recording is already running.
                case 0:
                    if (System.currentTimeMillis() - mLastRecordTime > 1000) {
                        if (!mIsRecordingInH5) {
                            BaseWebActivityPermissionsDispatcher.startH5AudioRecordWithCheck(BaseWebActivity.this);
                        }
                    } else {
                        ToastHint.getInstance().showHint("请不要频繁点击录音按钮！");
                    }
                    break;
                // Stop request. The stop time is set even when nothing is recording, so the
                // debounce also applies after an idle stop.
                case 1:
                    mLastRecordTime = System.currentTimeMillis();
                    if (mIsRecordingInH5) {
                        mIsRecordingInH5 = false;
                        mRecordIv.setVisibility(View.GONE);
                        mRecordIv.setImageResource(R.mipmap.volunms_1);
                        MyApplication.getInstance().getRecordServer().stopRecord(false, false);
                        // Started at 12000 and stopped at 12700 gives 700 ms, which goes to the
                        // else branch. There the file is deleted and mAudioRecordCallback stays
                        // set, without a reply.
                        if (System.currentTimeMillis() - mRecordStartTime > 1000) {//过滤不正常情况
                            if (mAudioRecordCallback != null) {
                                // If the file cannot be encoded, the callback gets no reply but is
                                // still cleared.
                                String base64Str = FileUpload.file2StrByBase64(Constant.AUDIO_DIR + mAudioFileName);
                                if (base64Str != null) {
                                    JSONObject jo = new JSONObject();
                                    try {
                                        jo.put("data", base64Str);
                                        jo.put("name", mAudioFileName);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    mAudioRecordCallback.onCallBack(jo.toString());
                                }
                                mAudioRecordCallback = null;
                            }
                        } else {
                            ToastHint.getInstance().showHint("录音时间过短");
                            File file = new File(Constant.AUDIO_DIR + mAudioFileName);
                            if (file.exists() && file.isFile()) {
                                file.delete();
                            }
                        }
                        // Removing the overlay makes the page touchable again; this runs in both
                        // the long and the short case.
                        if (mCoverView != null)
                            mRootLayout.removeView(mCoverView);
                    }
                    break;
                // The string from the page picks the scanner mode. "idcard" and any other value
                // start nothing, though mScanCallback has already been stored.
                case MSG_CODE_SCAN_ACTION:
                    String action = msg.getData().getString("data");
                    switch (action){
                        case "wristband":
                            //扫描的是腕带
                            mScanMode = CaptureActivity.SCAN_MODE_WRISTBAND;
                            BaseWebActivityPermissionsDispatcher.startScanQrCodeWithCheck(BaseWebActivity.this);

                            break;
                        case "medicalrecord":
                            //扫描的是二维码
                            mScanMode = CaptureActivity.SCAN_MODE_MEDICAL_RECORD;
                            BaseWebActivityPermissionsDispatcher.startScanQrCodeWithCheck(BaseWebActivity.this);
                            break;
                        case "idcard":
                            //扫描的是二代身份证
                            break;
                    }
                    break;
                // Needs a template id, either from the intent or parsed in jumpToChatVc; without
                // one the emergency is dropped with a toast.
                case MSG_CODE_GET_URL_ACTION:
                    //拿到模板id后，请求接口，点击急救列表跳更详细信息的页面
                    if(-2!=mModuleMainId){
                        Emergency emergency= (Emergency) msg.obj;
                        getUrlByCreate(emergency);
                    }else {
                        ToastHint.getInstance().showHint("缺少模板id");
                    }
                    break;
                case MSG_CODE_UPDATE_VOLUME:
                    int volumeDb = msg.arg1;
                    // For example, 52 dB gives level 4, so the mipmap "volunms_4" is looked up by
                    // name.
                    int level = getLevelByDb(volumeDb);
                    mRecordIv.setImageResource(getResources().getIdentifier("volunms_" + level, "mipmap", getPackageName()));
                    break;
                case MSG_CODE_SHOW_END_DIALOG:
                    // Confirming opens the emergency list; this activity is not finished here.
                    new MDialog.Builder(BaseWebActivity.this)
                            .setTitle("提示")
                            .setMessage("该急救已经结束")
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(BaseWebActivity.this, EmergencyListActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .build()
                            .show();
                    break;
                case MSG_CODE_SHOW_CREATE_FILE_FAIL_DIALOG:
                    // Runs after startH5AudioRecord has added the cover, so it is removed here.
                    if (mCoverView != null)
                        mRootLayout.removeView(mCoverView);
                    new MDialog.Builder(BaseWebActivity.this)
                            .setTitle("提示")
                            .setMessage("创建文件失败，请打开权限或重启手机！")
                            .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .build()
                            .show();

                    break;

                // Hides the "uploading" dialog before answering the page, then clears the callback
                // so a second image result is ignored.
                case MSG_CODE_SEND_IMAGE_TO_WEB:
                    hideDialog();
                    if (mPhotoCallback != null) {
                        JSONObject jo = (JSONObject) msg.obj;
                        mPhotoCallback.onCallBack(jo.toString());
                        mPhotoCallback = null;
                    }
                    break;
                // Printer progress text comes from mReceiver as the message object.
                case ON_SHOW_DIALOG:
                    showDialog((String)msg.obj);
                    break;
                case ON_HIDE_DIALOG:
                    hideDialog();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
//------------------------------------------------------打印最后结果：起始--------------------------------------------------------------------------
    private final int timeDelay = 1500;
    /**
     * Each recognised action replaces the dialog text. Only the three end states also schedule
     * ON_HIDE_DIALOG, so the dialog stays open through the curve-group steps.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {//注册广播,接收发送的来自打印机的消息

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("mhealth.printCurve".equals(action)) {
                mHandler.obtainMessage(ON_SHOW_DIALOG, "正在打印心电曲线,请耐心等待...").sendToTarget();
            }
            if ("mhealth.printCurve.firstGroup".equals(action)) {
                mHandler.obtainMessage(ON_SHOW_DIALOG, "正在打印第一组(I,II,III)心电曲线...").sendToTarget();
            }
            if ("mhealth.printCurve.secondGroup".equals(action)) {
                mHandler.obtainMessage(ON_SHOW_DIALOG, "正在打印第二组(aVR,aVL,aVF)心电曲线...").sendToTarget();
            }
            if ("mhealth.printCurve.thirdGroup".equals(action)) {
                mHandler.obtainMessage(ON_SHOW_DIALOG, "正在打印第三组(V1,V2,V3)心电曲线...").sendToTarget();
            }
            if ("mhealth.printCurve.forthGroup".equals(action)) {
                mHandler.obtainMessage(ON_SHOW_DIALOG, "正在打印第四组(V4,V5,V6)心电曲线...").sendToTarget();
            }
            if ("mhealth.printCurve.parameter".equals(action)) {
                mHandler.obtainMessage(ON_SHOW_DIALOG, "打印机开始打印参数...").sendToTarget();
            }
            if ("mhealth.print.finished".equals(action)) {
                mHandler.obtainMessage(ON_SHOW_DIALOG, "数据打印完成...").sendToTarget();
                mHandler.sendEmptyMessageDelayed(ON_HIDE_DIALOG, timeDelay);
                ToastHint.getInstance().showHint("数据打印完成");
            }
            if ("mhealth.print.Interrupted".equals(action)) {
                mHandler.obtainMessage(ON_SHOW_DIALOG, "数据打印中断，请重新打印!").sendToTarget();
                mHandler.sendEmptyMessageDelayed(ON_HIDE_DIALOG, timeDelay);
            }
            if ("mhealth.print.out.of.parer".equals(action)) {
                mHandler.obtainMessage(ON_SHOW_DIALOG, "打印机缺纸，请装纸后重试!").sendToTarget();
                mHandler.sendEmptyMessageDelayed(ON_HIDE_DIALOG, timeDelay);

            }
        }
    };

    /**
     * Called once from onCreate and paired with unregisterReceiver in onDestroy. Four of the
     * registered actions have no branch in mReceiver and change nothing.
     */
    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("mhealth.printer.start.prepare.data");
        filter.addAction("mhealth.printer.prepare.data.finished");
        filter.addAction("mhealth.printer.start.connect");
        filter.addAction("mhealth.printCurve.parameter");
        filter.addAction("mhealth.print.finished");
        filter.addAction("mhealth.printCurve");
        filter.addAction("mhealth.printCurve.firstGroup");
        filter.addAction("mhealth.printCurve.secondGroup");
        filter.addAction("mhealth.printCurve.thirdGroup");
        filter.addAction("mhealth.printCurve.forthGroup");
        filter.addAction("mhealth.print.Interrupted");
        filter.addAction("mhealth.print.out.of.parer");
        filter.addAction("mhealth.horizontal.progressbar.start");

        registerReceiver(mReceiver, filter);
    }
    //------------------------------------------------------打印最后结果：完毕---------------------------------------------------------------------------------

    @Override
    protected int getViewLayout() {
        return R.layout.activity_base_web;
    }

    /**
     * TakePhoto is bound and given the saved state before super.onCreate; the bound views are used
     * only after super.onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //获取TakePhoto实例
        mTakePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        mTakePhoto.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);
        // Missing extras fall back to true for canOperate and -2 for meid and moduleMainId.
        mCanOperate = getIntent().getBooleanExtra("canOperate", true);
        mMeid = getIntent().getIntExtra("meid", -2);
        //模板mainId
        mModuleMainId=getIntent().getIntExtra("moduleMainId",-2);
        mUrl = getIntent().getStringExtra("url");
        if (!mUrl.startsWith("http://") && !mUrl.startsWith("https://") && !mUrl.startsWith("file:///")) {
            mUrl = "http://" + mUrl;
        }
        String titleStr = getIntent().getStringExtra("title");
        mBackAllTheWay = "动态数据".equals(titleStr);
        mTitleLayout.setTitle(titleStr);
        // The create-new title swaps in a close icon. A title containing "常规急救" asks for recording
        // and storage permissions up front, using the empty justNeedPermission.
        if (getResources().getString(R.string.create_new).equals(titleStr)) {
            mTitleLayout.setLeftImageRes(R.mipmap.ic_close);
        } else if (!TextUtils.isEmpty(titleStr) && titleStr.contains("常规急救")) {
            BaseWebActivityPermissionsDispatcher.justNeedPermissionWithCheck(this);
        }
        mTitleLayout.setOnLeftImgClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The push listener is registered only when "fromPage" names the main page; onDestroy uses
        // the same flag to unregister it.
        mFromMain = WebUtil.FromPage.MAIN.getPageName().equals(getIntent().getStringExtra("fromPage"));
        if (mFromMain)
            MyApplication.getInstance().registerPushListener(this);
        mProgressBar.setMax(100);
        mWebView.setDefaultHandler(new DefaultHandler());
        // The client is also kept in a field, because onActivityResult, onDestroy and the
        // file-chooser permission methods forward to it.
        mWebView.setWebChromeClient(mWebChromeClient = new ChooserWebChromeClient(this) {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
                mProgressBar.setProgress(i);
                //>>auto-sized webview
                if(100 == i){
                    if(webView.getUrl().contains(".aspx")){
                        while (mWebView.canZoomOut())
                            mWebView.zoomOut();
                    }
                }
                //<<
            }
        });
        //BridgeWebViewClient，拦截js交互
        mWebView.setWebViewClient(new BridgeWebViewClient(mWebView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mLoadingLayout.getVisibility() == View.VISIBLE)
                    mLoadingLayout.setVisibility(View.GONE);
                if (mBackAllTheWay)
                    mTitleLayout.setTitle(mWebView.getTitle());
                //>>auto-sized webview

                WebSettings settings = mWebView.getSettings();
                if(url.contains(".aspx")){
                    settings.setSupportZoom(true);
                    settings.setDisplayZoomControls(true);
                    settings.setBuiltInZoomControls(true);
                }else {
                    settings.setSupportZoom(false);
                    settings.setDisplayZoomControls(false);
                    settings.setBuiltInZoomControls(false);
                }
                //<<
                //>>显示打印按钮(只针对HealthD6View.aspx这个网页)
                if(url.contains(sosMonitoringUrlStr)){
                    printSettingTv.setVisibility(View.VISIBLE);
                }else{
                    printSettingTv.setVisibility(View.GONE);
                }
                //<<
                Log.e("url","print: "+url);
            }
        });
        // JavaScript must be enabled for the bridge. LOAD_NO_CACHE makes each load fetch from the
        // network.
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);//启用 html 5。0本地存储
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Returning true consumes long presses, so the web view shows no default long-press
        // action.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        mWebView.loadUrl(mUrl);
        // When mCanOperate is false the page loads, but no handler answers its native calls.
        if (mCanOperate) {
            registerJsHandler();
        }
        // Attaches the recorder listeners before any recording can start, and starts listening for
        // printer broadcasts.
        initRecording();
        registerBroadcast();
    }


    /**
     * Registers one handler per action name the page can call. recordAction and scanAction only
     * forward to mHandler; the others act directly.
     */
    private void registerJsHandler() {
        mWebView.registerHandler("recordAction", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                switch (data) {
                    // Replies "recordStart!!" at once, even if the start is then refused by the
                    // debounce, a denied permission or a busy recorder.
                    case "beginrecord"://开始录音，目前用作激活录音
                        mHandler.sendEmptyMessage(0);
                        function.onCallBack("recordStart!!");
                        break;
                    // Keeps the callback; message 1 later replies with JSON holding "data" (base64
                    // audio) and "name".
                    case "endrecord"://结束录音，获取音频base64
                        mAudioRecordCallback = function;
                        mHandler.sendEmptyMessage(1);
                        break;
                    default:
                        break;
                }
            }
        });

        // The callback is answered later in onActivityResult, after CaptureActivity returns.
        mWebView.registerHandler("scanAction", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                mScanCallback = function;
                //UI线程中操作
                Message msg=mHandler.obtainMessage(MSG_CODE_SCAN_ACTION);
                Bundle bundle=new Bundle();
                bundle.putString("data",data);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });

        //H5跳快速聊天界面
        mWebView.registerHandler("jumpToChatVc", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if(-2==mModuleMainId){
                    try {
                        JSONObject jo = new JSONObject(data);
                        mModuleMainId = jo.getInt("templetid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                    // The same JSON is parsed as an Emergency. An operator id of 0 is replaced by
                    // the stored hospital id, and display fields are blanked until getUrlByCreate
                    // fills them.
                    Emergency emergency = GSONUtil.gson().fromJson(data, Emergency.class);
                    if (emergency.getOperatorID() == 0) {
                        emergency.setOperatorID(Integer.parseInt(SharedPreferencesHelper.getInstance().getHospitalId()));
                    }
                    emergency.setCreateName("");
                    emergency.setCreateTime("");
                    emergency.setCurrentDoctorId("");
                    emergency.setMessages(0L);
                    emergency.setOperatorName("");
                    emergency.setTempletName("");
                    emergency.setSex("");
                    emergency.setSeverity("");
                    emergency.setSosSymptom("");
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_CODE_GET_URL_ACTION,emergency));
                // The page is answered at once, before the network request that opens the chat has
                // finished.
                function.onCallBack("jumpToAidChat");
            }
        });

        //结束急救，从H5跳转
        mWebView.registerHandler("endFirstaid",new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                startActivity(new Intent(BaseWebActivity.this, EmergencyListActivity.class));
                overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
                function.onCallBack("endFirstaid");
            }
        });

        //检查是否可以直接邀视频是否占线
        mWebView.registerHandler("checkVideoAndAudio", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (MyApplication.WINDOWFLOOD && MyApplication.getInstance().getVoipFloatService() != null
                        && MyApplication.getInstance().getVoipFloatService().getChannelName() != null &&
                        mMeid == Integer.parseInt(MyApplication.getInstance().getVoipFloatService().getChannelName())) {//当前急救正在视频通话
                    new MDialog.Builder(BaseWebActivity.this)
                            .setMessage("您将要关闭视频通话并且退出群组，是否继续？")
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MyApplication.getInstance().stopVoipServer();
                                    function.onCallBack("yes");
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    function.onCallBack("no");
                                }
                            })
                            .build()
                            .show();
                } else if (MyApplication.getInstance().getRecordServer().isRecording() && MyApplication.getInstance().getRecordingEmergency() != null &&
                        mMeid == MyApplication.getInstance().getRecordingEmergency().getID()) {//当前急救正在录音
                    new MDialog.Builder(BaseWebActivity.this)
                            .setMessage("您将要关闭录音并且退出群组，是否继续？")
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MyApplication.getInstance().getRecordServer().stopRecord(true, true);
                                    function.onCallBack("yes");
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    function.onCallBack("no");
                                }
                            })
                            .build()
                            .show();
                } else {
                    function.onCallBack("yes");
                }
            }
        });

        //相机，相册
        mWebView.registerHandler("takePhoto", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                mPhotoCallback = function;
                String[] items;
                if(!isVideoChattingNow(false)){
                    items=new String[]{"拍照", "相册"};

                }else{
                    items=new String[]{"相册"};
                }

                CommonListPopupWindow photoPopupWindow = new CommonListPopupWindow(context, mWebView, items, new CommonListPopupWindow.OnPopuWidowItemClickListener() {
                    @Override
                    public void OnItemClick(int position, String s) {
                        if ("相册".equals(s)) {
                            mTakePhoto.onPickMultiple(1);
                        } else if ("拍照".equals(s)) {
                            BaseWebActivityPermissionsDispatcher.takePhotoWithCheck(BaseWebActivity.this);
                        }
                    }
                });
                photoPopupWindow.show();
            }
        });

        //图片预览
        mWebView.registerHandler("previewPhoto", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (mPreviewPhotoFragment == null)
                    mPreviewPhotoFragment = new PreviewPhotoFragment();
                mPreviewPhotoFragment.setPhotoJson(data);
                if (mPreviewPhotoFragment.isAdded() && mPreviewPhotoFragment.isHidden()) {
                    getSupportFragmentManager().beginTransaction().show(mPreviewPhotoFragment)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                } else if (!mPreviewPhotoFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().add(R.id.base_web_root_l, mPreviewPhotoFragment,
                            PreviewPhotoFragment.class.getSimpleName())
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                }
            }
        });
    }

    /**
     * Saves the capture to IMAGE_DIR as "<current millis>.jpg", creating the folder first, and
     * keeps its Uri in the uri field.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void takePhoto() {
        File file = new File(Constant.IMAGE_DIR, System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();
        uri = Uri.fromFile(file);
        mTakePhoto.onPickFromCapture(uri);
    }

    /**
     * Refuses with a toast during a video call or while the shared recorder is busy. Otherwise it
     * reattaches this activity's listeners if needed and records to "<current millis>_h5.mp3".
     */
    @NeedsPermission({Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void startH5AudioRecord() {
        // 视频通话中不能录音
        if (MyApplication.getInstance().isVideoBusy()) {
            ToastHint.getInstance().showHint(R.string.video_busy_tip);
        }else if(MyApplication.getInstance().getRecordServer().isRecording()){
            ToastHint.getInstance().showHint("正在录音，请停止其他录音后再操作");
        }else {
            initRecording();
            mIsRecordingInH5 = true;
            mAudioFileName = System.currentTimeMillis() + "_h5.mp3";
            mRecordStartTime = System.currentTimeMillis();
            MyApplication.getInstance().getRecordServer().H5VoiceRecord(mAudioFileName);
            mRecordIv.setVisibility(View.VISIBLE);
            // A 50dp top margin leaves the title bar outside the overlay, so its back button still
            // works during recording.
            if (mCoverView == null) {
                mCoverView = new View(this);
                mCoverView.setClickable(true);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                lp.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_50);
                mCoverView.setLayoutParams(lp);
            }
            mRootLayout.addView(mCoverView);
        }
    }

    /**
     * The body is empty; calling it through the dispatcher only requests the recording and storage
     * permissions.
     */
    @NeedsPermission({Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void justNeedPermission() {

    }

    /**
     * Shown before the system prompt; proceed continues the request and cancel leads to
     * onDenyAudioRecord.
     */
    @OnShowRationale({Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void showRationaleForAudioRecord(final PermissionRequest request) {
        new MDialog.Builder(BaseWebActivity.this)
                .setMessage("是否允许使用麦克风和写外部存储？")
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .build()
                .show();
    }

    @OnPermissionDenied({Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void onDenyAudioRecord() {
        ToastHint.getInstance().showHint("拒绝了录音相关权限");
    }

    private Uri uri;

    /**
     * Opens the scanner with the mode chosen in MSG_CODE_SCAN_ACTION. During a video call a toast
     * is shown instead and the stored scan callback stays set.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    public void startScanQrCode() {
        //检测是否再视频通话中
        if(!isVideoChattingNow(true)) {
            startActivityForResult(new Intent(this, CaptureActivity.class).putExtra("scanmode",mScanMode), SCAN_QRCODE);
        }
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    public void showRationaleForCamera(final PermissionRequest request) {
        new MDialog.Builder(BaseWebActivity.this)
                .setMessage("是否允许使用摄像头？")
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .build()
                .show();
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    public void onDenyCamera() {
        ToastHint.getInstance().showHint("拒绝了摄像头权限");
    }

    /**
     * For SCAN_QRCODE, the scan result goes to the page, then control falls into default. So the
     * chrome client, TakePhoto and the superclass also see every result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SCAN_QRCODE:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if(bundle == null){
                        break;
                    }
                    // A wristband result is passed on only if checkWristbandPattern accepts it;
                    // other modes pass any decoded string.
                    if (bundle.getInt("result_type") == CaptureActivity.RESULT_SUCCESS) {
                        String result = bundle.getString("result_string");
                        ViseLog.e("扫描结果为：" + result);
                        if (mScanCallback != null) {
                            if(CaptureActivity.SCAN_MODE_WRISTBAND==mScanMode){
                                //正则判断扫描的腕带是否合法
                                if (checkWristbandPattern(result)) {
                                    mScanCallback.onCallBack(result);
                                }else{
                                    ToastHint.getInstance().showHint("您扫描的腕带信息有误");
                                }
                            }else {
                                mScanCallback.onCallBack(result);
                            }
                        }
                    } else if (bundle.getInt("result_type") == CaptureActivity.RESULT_FAILED) {
                        ToastHint.getInstance().showHint("解析二维码失败");
                    }
                }
                // Cleared after any scan return, including cancel and failure, so each scanAction
                // is answered at most once.
                mScanCallback = null;
            default:
                mWebChromeClient.onActivityResult(requestCode, resultCode, data);
                mTakePhoto.onActivityResult(requestCode, resultCode, data);
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    //从视图树中移除WebView
    private void removeChild(ViewGroup viewGroup) {
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childView = viewGroup.getChildAt(i);
                if (childView instanceof WebView) {
                    viewGroup.removeView(childView);
                    return;
                } else if (childView instanceof ViewGroup) {
                    removeChild((ViewGroup) childView);
                }
            }
        }
    }

    /**
     * Forwards destroy to the chrome client first. Then it releases this screen's listeners and
     * recording, clears page storage and history, detaches and destroys the web view, and
     * unregisters the printer receiver.
     */
    @Override
    protected void onDestroy() {
        mWebChromeClient.onDestroy();
        if (mFromMain)
            MyApplication.getInstance().unregisterPushListener(this);
        if (mIsRecordingInH5) {
            mIsRecordingInH5 = false;
            MyApplication.getInstance().getRecordServer().stopRecord(false, false);
        }
        // Setting these to null matters, because initRecording on another screen attaches its own
        // listeners only when the volume listener is null.
        MyApplication.getInstance().getRecordServer().setVolumeListener(null);
        MyApplication.getInstance().getRecordServer().setFileCreateFailListener(null);
        // Clears the page's localStorage through JavaScript before the cache and history are
        // cleared.
        mWebView.loadUrl("javascript:localStorage.clear()");
        mWebView.clearCache(true);
        mWebView.clearHistory();
        ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
        removeChild(viewGroup);
        if (mWebView != null)
            mWebView.destroy();
//------------------------------------------------------打印最后结果：起始---------------------------------------------------------------------------------
        unregisterReceiver(mReceiver);
//------------------------------------------------------打印最后结果：结束---------------------------------------------------------------------------------
        super.onDestroy();
    }

    /**
     * Claims the shared recorder's volume and file-failure callbacks only when no volume listener
     * is set, so a listener set by another screen is not replaced.
     */
    private void initRecording() {
        if (MyApplication.getInstance().getRecordServer() != null && MyApplication.getInstance().getRecordServer().getVolumeListener() == null) {
            MyApplication.getInstance().getRecordServer().setVolumeListener(this);
            MyApplication.getInstance().getRecordServer().setFileCreateFailListener(this);
        }
    }

    /**
     * Called by the recorder; the dB value travels in arg1 so the icon is changed on the handler's
     * thread.
     */
    @Override
    public void onCurrentVoice(int volumeDb) {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_CODE_UPDATE_VOLUME;
        msg.arg1 = volumeDb;
        mHandler.sendMessage(msg);
    }

    /**
     * Stops an H5 recording here; the dialog and overlay removal are left to
     * MSG_CODE_SHOW_CREATE_FILE_FAIL_DIALOG.
     */
    @Override
    public void onFileCreateFail() {
        if (mIsRecordingInH5) {
            MyApplication.getInstance().getRecordServer().stopRecord(false, false);
            mIsRecordingInH5 = false;
        }
        mHandler.sendEmptyMessage(MSG_CODE_SHOW_CREATE_FILE_FAIL_DIALOG);
    }


    /**
     * Back closes a visible photo preview first, then steps back through .aspx history. Only when
     * neither applies does it stop an H5 recording and leave.
     */
    @Override
    public void onBackPressed() {
        if (mPreviewPhotoFragment != null && mPreviewPhotoFragment.isAdded() && !mPreviewPhotoFragment.isHidden()) {
            mPreviewPhotoFragment.onBackPressed();
        } else if (mWebView.getUrl().contains(".aspx") && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            if (mIsRecordingInH5) {
                mIsRecordingInH5 = false;
                MyApplication.getInstance().getRecordServer().stopRecord(false, false);
            }
            super.onBackPressed();
        }

    }

    /**
     * Only the first message of a push batch is checked; an END_EMERGENCY for this meid shows the
     * end dialog.
     */
    @Override
    public void receiverPushData(SosMsgList sosMsgList) {
        if (sosMsgList.getMsglst() != null && sosMsgList.getMsglst().size() != 0) {
            SosMsg sos = sosMsgList.getMsglst().get(0);
            if (sos.getType() == SosMsgType.END_EMERGENCY && mMeid == sos.getMeid()) {
                mHandler.sendEmptyMessage(MSG_CODE_SHOW_END_DIALOG);
            }
        }
    }

    /**
     * Reached through the dispatcher once camera and storage are granted; the chrome client opens
     * the chooser.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void openFileChooserImplForAndroid5(){
        mWebChromeClient.openFileChooserImplForAndroid5();
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void showRationaleForFileChooser(final PermissionRequest request) {
        new MDialog.Builder(BaseWebActivity.this)
                .setMessage("是否允许使用摄像头并读写外部存储？")
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .build()
                .show();
    }

    /**
     * Lets the chrome client handle the denied file-chooser request.
     */
    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void onDenyFileChooser() {
        mWebChromeClient.onDenyFileChooser();
    }

    //判断是否在视频通话中
    private boolean isVideoChattingNow(boolean needToast) {
        if (MyApplication.WINDOWFLOOD && MyApplication.getInstance().getVoipFloatService() != null
                && MyApplication.getInstance().getVoipFloatService().getChannelName() != null) {
            if(needToast) {
                ToastHint.getInstance().showHint(R.string.video_busy_tip);
            }
            return true;
        }
        return false;
    }

    /**
     * The bottom slide animation is applied after super.finish only when a template id is known;
     * otherwise the default exit animation is used.
     */
    @Override
    public void finish() {
        super.finish();
        //模板id有值时为滑动退出，否则为普通的退出动画
        if (-2 != mModuleMainId) {
            overridePendingTransition(R.anim.out_to_bottom, R.anim.in_from_top);
        }
    }

    //正则判断扫描的腕带是否合法
    private boolean checkWristbandPattern(String result){
        // Accepts "BQFJTTID-" plus six digits not starting with 0, so "BQFJTTID-123456" passes and
        // "BQFJTTID-012345" fails. It also accepts "BQFJZZID-" plus eight or more letters or
        // digits, such as "BQFJZZID-ab12CD34".
        Pattern pattern=Pattern.compile("^BQFJ(ZZID-[a-z0-9A-Z]{8,}|TTID-[1-9][0-9]{5})$");
        Matcher matcher=pattern.matcher(result);
        return matcher.matches();
    }

    /**
     * Sends hospital id, template id and emergency id. A network error or null response finishes
     * this screen. Error code 0 fills the emergency, opens AidChatActivity and finishes; any other
     * code only shows the server message.
     */
    private void getUrlByCreate(final Emergency emergency) {
        HashMap<String,String> param=new HashMap<>();
        param.put("operatorid", SharedPreferencesHelper.getInstance().getHospitalId());
        param.put("templetid",String.valueOf(mModuleMainId));
        param.put("meid",String.valueOf(emergency.getID()));

        MyApplication.getInstance().getRequestManager().getUrlByCreate(param, new OkHttpClientManager.ResultCallback<GetUrlByCreateEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastHint.getInstance().showHint("获取病历url失败");
                finish();
            }

            @Override
            public void onResponse(GetUrlByCreateEntity response) {
                if (response == null) {
                    ToastHint.getInstance().showHint("获取病历url失败");
                    finish();
                }else if (response.getErrorCode()==0){
                    //组装emergency
                    emergency.setFirstaidCaseUrl(response.getFirstaidCaseUrl());
                    emergency.setTestDataUrl(response.getTestDataUrl());
                    emergency.setCreateTime(response.getCreateTime());
                    emergency.setEndTime(response.getEndTime());
                    emergency.setOperatorName("本院");
                    emergency.setTempletName(response.getTempletName());
                    emergency.setTimeNodeUrl(response.getTimeNodeUrl());
                    //跳转急救聊天界面
                    startActivity(new Intent(BaseWebActivity.this, AidChatActivity.class)
                            .putExtra("emergency", emergency)
                    );
                    finish();
                }else {
                    //返回有错误，提示
                    ToastHint.getInstance().showHint(response.getErrorMsg());
                }
            }
        });
        
    }

    /**
     * TakePhoto calls this before each action. A WAIT answer means permission was requested, and
     * the parameters are kept until the result arrives.
     */
    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if(PermissionManager.TPermissionType.WAIT.equals(type)){
            this.invokeParam = invokeParam;
        }
        return type;
    }

    /**
     * Only the original image path is used. It is compressed with Luban; WebOnCompressedListener
     * and TransformImageRunnable then turn it into JSON, and mHandler sends that JSON to the page.
     */
    @Override
    public void takeSuccess(TResult result) {
        if (result != null && result.getImage() != null && result.getImage().getOriginalPath() != null) {
            showDialog("正在上传图片");
            String fileName = result.getImage().getOriginalPath();
            Luban.with(this).load(new File(fileName)).setCompressListener(new WebOnCompressedListener(this)).launch();
        } else {
            ToastHint.getInstance().showHint("图片获取失败");
        }

    }

    /**
     * The stored photo callback is not answered or cleared on failure, and takeCancel leaves it in
     * place too.
     */
    @Override
    public void takeFail(TResult result, String msg) {
        ToastHint.getInstance().showHint("图片获取失败");
    }

    @Override
    public void takeCancel() {
    }


    /**
     * Upper bounds 40, 45, 50, 55, 60 and 80 dB give levels 1 to 6, and anything from 80 up gives
     * 7; for example, 47 dB gives level 3.
     */
    private int getLevelByDb(int volumeDb) {
        int level;
        if (volumeDb < 40)
            level = 1;
        else if (volumeDb < 45)
            level = 2;
        else if (volumeDb < 50)
            level = 3;
        else if (volumeDb < 55)
            level = 4;
        else if (volumeDb < 60)
            level = 5;
        else if (volumeDb < 80)
            level = 6;
        else
            level = 7;
        return level;
    }

    public BridgeWebView getWebView() {
        return mWebView;
    }

    /**
     * TakePhoto saves its own state first, matching its restore in onCreate before super.onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        mTakePhoto.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults), invokeParam, this);
        BaseWebActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
