/*
 * Shows the logged-in doctor's list of emergency cases, with a side drawer for the profile,
 * settings and logout, and keeps that list current from the network, the local database and pushed
 * messages. Network and database results are written into the one shared mEmergencies list, which
 * the adapter also holds, and are then turned into messages for MHandler. MHandler runs on the
 * main thread, redraws the list and picks the highlighted row (currentEmergency, guided by
 * MyApplication.currentShowID). The list, notice and one-key requests run in onStart, and push
 * events are received between onStart and onStop. Network-change callbacks are registered between
 * onResume and onPause. Camera and storage actions go through the generated
 * EmergencyListActivityPermissionsDispatcher, which calls the annotated methods once the
 * permission is granted.
 */
package com.galsadex.mworkstation.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.zxing.WriterException;
import com.galsadex.mworkstation.AppManager;
import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.activity.adapter.MainAdapter;
import com.galsadex.mworkstation.activity.chat.AidChatActivity;
import com.galsadex.mworkstation.activity.web.WebUtil;
import com.galsadex.mworkstation.adapter.BaseQuickAdapter;
import com.galsadex.mworkstation.adapter.BaseViewHolder;
import com.galsadex.mworkstation.common.Constant;
import com.galsadex.mworkstation.config.NetConfig;
import com.galsadex.mworkstation.config.SosMsgType;
import com.galsadex.mworkstation.database.manager.CreateTypeItemManager;
import com.galsadex.mworkstation.database.manager.EmergencyManager;
import com.galsadex.mworkstation.database.manager.ManualInputManager;
import com.galsadex.mworkstation.database.manager.PersonalInfoManager;
import com.galsadex.mworkstation.database.util.DaoManager;
import com.galsadex.mworkstation.entity.BaseResponse;
import com.galsadex.mworkstation.entity.CreateTypeItemEntity;
import com.galsadex.mworkstation.entity.Emergency;
import com.galsadex.mworkstation.entity.EmergencyList;
import com.galsadex.mworkstation.entity.GetDynamicDataUrlEntity;
import com.galsadex.mworkstation.entity.NoticeListEntity;
import com.galsadex.mworkstation.entity.OneKeyNoticeList;
import com.galsadex.mworkstation.entity.PersonalInfo;
import com.galsadex.mworkstation.entity.UpdateInfo;
import com.galsadex.mworkstation.entity.chat.SosMsg;
import com.galsadex.mworkstation.entity.chat.SosMsgList;
import com.galsadex.mworkstation.http.DownFilehelper;
import com.galsadex.mworkstation.http.OkHttpClientManager;
import com.galsadex.mworkstation.loader.GlideCircleTransform;
import com.galsadex.mworkstation.loader.RoundedCornersTransformation;
import com.galsadex.mworkstation.tcp.DataSender;
import com.galsadex.mworkstation.tcp.EmergencyNetworkConnectivityListener;
import com.galsadex.mworkstation.tcp.TCPCommunicationService;
import com.galsadex.mworkstation.utils.CheckUpUtils;
import com.galsadex.mworkstation.utils.CommonUtil;
import com.galsadex.mworkstation.utils.DeviceUuidUtil;
import com.galsadex.mworkstation.utils.DialogHelper;
import com.galsadex.mworkstation.utils.DisplayUtil;
import com.galsadex.mworkstation.utils.FileUtils;
import com.galsadex.mworkstation.utils.GlideCacheUtil;
import com.galsadex.mworkstation.utils.PollingOneKeyNotification;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;
import com.galsadex.mworkstation.utils.ToastHint;
import com.galsadex.mworkstation.widget.MDialog;
import com.galsadex.mworkstation.widget.MainRightTopCornerPopupWindow;
import com.galsadex.mworkstation.zxing.activity.CaptureActivity;
import com.galsadex.mworkstation.zxing.activity.CodeUtils;
import com.squareup.okhttp.Request;
import com.vise.log.ViseLog;
import com.vise.utils.assist.Network;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class EmergencyListActivity extends BaseActivity
        implements  NavigationView.OnNavigationItemSelectedListener, EmergencyNetworkConnectivityListener.NetStatuscallback,TCPCommunicationService.PushDataListener{

    private static final int REQUEST_FOR_NOTICE_LIST_SUCCESS = 0x20;
    private static final int REQUEST_FOR_NOTICE_LIST_FAILED = 0x19;
    /**
     * Also looked up again by id in onBackPressed and onNavigationItemSelected; both refer to the
     * same drawer_layout view.
     */
    @BindView(R.id.drawer_layout)
    protected DrawerLayout drawer;//DrawerLayout组件
    @BindView(R.id.rv_main)
    protected RecyclerView mRecyclerView;
    private MainAdapter mainAdapter;
    private MainRightTopCornerPopupWindow mPopupWindow;
    private TextView mVersionTv;
    @BindView(R.id.emergency_list_swipe_refresh_l)
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Row index of the last "device attach" click. It is only written here, when the scanner for
     * that row is opened.
     */
    private int mPosition;
    @BindView(R.id.tv_title)
    protected TextView mTitle;
    /**
     * Row whose details are expanded. It is matched back into a reloaded list with indexOf, so it
     * is found again only if the new list holds an equal entry; otherwise the lookup gives -1.
     */
    private Emergency currentEmergency;
    /**
     * Never reassigned: the adapter and MedicalListResultCallback both keep this same reference.
     * Callbacks only clear and refill it, and the adapter is told about the change when message 16
     * reaches MHandler.
     */
    private volatile List<Emergency> mEmergencies = new ArrayList<>();
    /**
     * Message codes for MHandler are 16, 17, 18 and 19 written as decimals, while the hex codes
     * are 0x14..0x18, which is 20..24, so no two cases clash.
     */
    private static final int ADDSOS = 19;// 判断是否是新的急救请求
    private PersonalInfo mPersonalInfo;
    private TextView mUserNameTv;
    private ImageView mUserIconIv;
    private ImageView mUserGenderIv;
    /**
     * Request codes 0x101 (257) and 0x102 (258), which onActivityResult uses to tell the profile
     * screen from the notice screen.
     */
    private static final int GOTO_PERSONAL_INFO = 0x101;
    private static final int GOTO_NOTICE_LIST = 0x102;
    private static final int REQUEST_PERSONAL_INFO_SUCCESS = 0x15;
    private static final int REQUEST_PERSONAL_INFO_FAILED = 0x16;
    private final int NumToRead = 15;
    /**
     * True from the moment getMedicalList starts until MHandler handles 16, 17 or 18. The
     * pull-to-refresh listener uses it to refuse a second, overlapping load.
     */
    private boolean mIsLoadingData = false;
    private static final int MSG_CODE_CLEAR_CACHE_SUCCESS = 0x17;
    private static final int MSG_CODE_REFRESH_TRANSFER = 0x18;
    private MHandler mHandler;
    protected DownFilehelper downFilehelper;
    @BindView(R.id.toolbar)
    protected Toolbar toolbar;
    @BindView(R.id.fab)
    protected FloatingActionButton fab;
    //通知按钮
    @BindView(R.id.fab_notice_iv)
    protected ImageView mFabNoticeIv;
    /**
     * Filled only by requestForNoticeList and handed to NoticeActivity when the fab is tapped.
     */
    private ArrayList<NoticeListEntity.NoticeEntity> mNoticeList = new ArrayList<>();

    @BindView(R.id.nav_view)
    protected NavigationView navigationView;

    @BindView(R.id.iv_dynamic_data)
    protected ImageView mDynamicDataIv;//动态数据右下角按钮

    public static final int REFRESH_LIST_MSG = 0x14;
    /**
     * Created in onCreate, so it posts to the main looper; it only runs the update-check task.
     */
    private  Handler sendHandler ;
    private static final int NOTIFY = 0;
    private static final int NONOTIFY = 1;
    private CheckUpUtils upUtils ;
    private Runnable handleDataTask;
    /**
     * Layout for the bound views: onCreate uses toolbar and fab right after super.onCreate, so the
     * views must already be bound when that call returns.
     */
    @Override
    protected int getViewLayout() {
        return R.layout.activity_emergency_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before any request starts, because every network callback below reports back
        // through mHandler.
        mHandler = new MHandler(this);
        // The toolbar's own title is left empty because the hospital name is shown in mTitle, set
        // in onResume.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the notices loaded so far; the result code decides in onActivityResult
                // whether the notice icon stays visible.
                startActivityForResult(new Intent(EmergencyListActivity.this,NoticeActivity.class).putParcelableArrayListExtra("noticeList",mNoticeList),GOTO_NOTICE_LIST);
                overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
            }
        });

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Syncs the drawer toggle icon in the toolbar with the drawer's current open or closed
        // state.
        toggle.syncState();
        initNavigationView();
        initRecyclerView();
        getPersonalInfo();
        /**登录成功后，此处添加绑定设备信息*/
        MyApplication.getInstance().getBindDeviceList().clear();
        MyApplication.getInstance().getBindDeviceList().addAll(ManualInputManager.queryByDocId(SharedPreferencesHelper.getInstance().getDocid()));
        sendHandler = new Handler();
        checkUpdate();

        PollingOneKeyNotification pollingInstance = PollingOneKeyNotification.getInstance();
        // Starts the one-key notification polling at its configured period; onDestroy cancels it.
        pollingInstance.polling(pollingInstance.getPeriodTime());
    }
    //更新提示选项框
    private void checkUpdate(){
         // sendHandler was created in onCreate, so this Runnable runs on the main looper, and so
         // does checkupVersion. The dialog is posted only when there is an update URL, no update is
         // already running and the network is up.
         handleDataTask =new Runnable() {
             @Override
             public void run() {
                 upUtils = new CheckUpUtils();
                 UpdateInfo update = upUtils.checkupVersion();

                 if (!TextUtils.isEmpty(update.getUrl())&&!MyApplication.getInstance().isUpdate()&&MyApplication.getInstance().getNetworkListener().networkIsAvailable()) {
                     // Hands the result to `handler`, whose case 0 shows the update dialog.
                     handler.obtainMessage(0, update).sendToTarget();
                 }
             }
         };
        sendHandler.post(handleDataTask);
    }

    /**
     * Only message 0 (update found) is handled; onDestroy removes its pending messages.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    new DialogHelper().upDateBuild(EmergencyListActivity.this,(UpdateInfo) msg.obj);
                    break;
            }
        }
    };

    /**
     * 初始化NavigationView
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initNavigationView() {
        navigationView.setNavigationItemSelectedListener(this);
        //设置版本号
        final View headerView = navigationView.getHeaderView(0);
        mVersionTv = (TextView) headerView.findViewById(R.id.tv_version);
        mVersionTv.setText(getVersionName());

        mUserNameTv = (TextView) headerView.findViewById(R.id.tv_name);
        mUserIconIv = (ImageView) headerView.findViewById(R.id.iv_portrait);
        mUserGenderIv = (ImageView) headerView.findViewById(R.id.iv_gender);
        RelativeLayout mRlTitle = (RelativeLayout) headerView.findViewById(R.id.rl_title);
        mRlTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mPersonalInfo can still be null if the profile request has not answered; the
                // edited profile comes back through onActivityResult with GOTO_PERSONAL_INFO.
                startActivityForResult(new Intent(context, PersonalInfoActivity.class).putExtra("personalInfo",mPersonalInfo), GOTO_PERSONAL_INFO);
                overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                drawer.closeDrawer(GravityCompat.START);
            }
        });

        ImageView mClose = (ImageView) headerView.findViewById(R.id.iv_close);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(GravityCompat.START);
            }
        });
        final Button logout = (Button) navigationView.findViewById(R.id.btn_logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When MyApplication.WINDOWFLOOD is set, logging out first asks for confirmation
                // and stops the VoIP server before logout runs.
                if (MyApplication.WINDOWFLOOD) {
                    new MDialog.Builder(context).setMessage(R.string.allow_logout).setPositiveButton(R.string.allow_logout1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MyApplication.getInstance().stopVoipServer();
                            logout();
                        }
                    }).setNegativeButton(R.string.not_allow_logout, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).build().show();
                } else if (MyApplication.getInstance().getRecordServer().isRecording()) {
                    new MDialog.Builder(context).setMessage(R.string.recording_and_logout).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MyApplication.getInstance().getRecordServer().stopRecord(false, false);
                            logout();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).build().show();
                } else {
                    logout();
                }
            }
        });

        //侧滑关闭时恢复状态
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                navigationView.setItemTextColor(createColorStateList(false));
                navigationView.setItemIconTintList(createColorStateList(false));
            }
        });
    }

    private ColorStateList createColorStateList(boolean isOpen){
        ColorStateList cls;
        // ColorStateList uses the first state set that matches, so the checked entry has to come
        // before the unchecked one.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_checked}, // checked
                new int[] {-android.R.attr.state_checked}, // unchecked
        };

        // Open: checked items are blue (#00A0DF) and unchecked are white. Closed: both are white.
        if(isOpen){
            int[] colorsOpen = new int[] {
                    Color.parseColor("#00A0DF"),
                    Color.parseColor("#FFFFFF")
            };
            cls = new ColorStateList(states, colorsOpen);
        }else{
            int[] colorsClose = new int[] {
                    Color.parseColor("#FFFFFF"),
                    Color.parseColor("#FFFFFF")
            };
            cls = new ColorStateList(states, colorsClose);

        }
        return cls;

    }

    /**
     * 获取版本号
     * @return String:版本号
     */
    private String getVersionName(){
        String versionText =null;
        try {
            PackageManager manager = getPackageManager();
            // getPackageInfo for the app's own package; any exception drops to the catch block,
            // which shows the app name alone.
            PackageInfo info =  manager.getPackageInfo(getPackageName(), 0);
            String version = info.versionName;
            if(version!=null){
                // The label is the app name, then " V", then versionName. If versionName is null,
                // the R.string.version text is used in place of the number.
                versionText = getResources().getString(R.string.mobile_coordination_rescue_system)+" V"+version;
            }else{
                versionText =getResources().getString(R.string.mobile_coordination_rescue_system)+getString(R.string.version);
            }
        } catch (Exception e) {
            e.printStackTrace();

            versionText = getResources().getString(R.string.mobile_coordination_rescue_system);
        }
        return versionText;
    }

    /**
     * 登出
     */
    private void logout() {
        // Checked before the progress dialog appears, so with no network the user only gets a
        // toast and nothing needs to be hidden.
        if (!Network.isConnected(this.context)) {
            ToastHint.getInstance().showHint("网络无法连接");
            return;
        }
        showDialog(getResources().getString(R.string.loginout_loading));
        String strDoctor = SharedPreferencesHelper.getInstance().getDocName();
        DeviceUuidUtil deviceUuidUtil = new DeviceUuidUtil(this);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("strDoctorName", strDoctor);
        // The server is sent the doctor's name and this device's UUID to identify the session
        // being closed.
        hashMap.put("strDeviceToken", deviceUuidUtil.getDeviceUuid());
        MyApplication.getInstance().getRequestManager().LoginOut(hashMap, new OkHttpClientManager.ResultCallback<BaseResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                hideDialog();
                ToastHint.getInstance().showHint("退出登录失败");

            }

            @Override
            public void onResponse(BaseResponse response) {
                if (response != null) {
                    // Only errorCode 0 counts as success. The local login is then cleared, and
                    // teardown happens only if clearLogin reports true.
                    if (response.getErrorCode() == 0) {
                        boolean isLogout = SharedPreferencesHelper.getInstance().clearLogin();
                        if (isLogout) {
                            MyApplication.getInstance().cancelAllNotification();
                            DataSender.getInstance().logout();
                            // All activities are finished, this one included, before LoginActivity
                            // starts; the "fromLogout" extra tells it where it was opened from.
                            // hideDialog still runs afterwards on every branch.
                            AppManager.getInstance().finishAllActivity();
                            ToastHint.getInstance().showHint("退出成功");
                            Intent intent = new Intent(EmergencyListActivity.this, LoginActivity.class);
                            intent.putExtra("fromLogout", true);
                            startActivity(intent);
                        } else {
                            ToastHint.getInstance().showHint("退出失败，请稍候重试！");
                        }
                        hideDialog();
                    } else {
                        hideDialog();
                        ToastHint.getInstance().showHint(response.getErrorMsg());
                    }
                } else {
                    hideDialog();
                    ToastHint.getInstance().showHint("退出登录失败");
                }
            }
        });
    }
    /**
     * 初始化Recyclerview,包括填充数据
     */
    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the shared mEmergencies list itself, so a refill followed by
        // notifyDataSetChanged is all a reload needs.
        mainAdapter = new MainAdapter(mEmergencies);
        mainAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener<Emergency>() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<Emergency, ? extends BaseViewHolder> adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.iv_bar_code:
                        showBarCodeDialog(String.valueOf(mEmergencies.get(position).getAccountID()));// 二维码
                        break;
                    case R.id.iv_show_more:
                        // Setting currentShowID to -1 tells the next reload (message 16) to keep
                        // this manual choice instead of jumping to a pushed emergency.
                        MyApplication.currentShowID = -1;
                        int oldPos = -1;
                        if (currentEmergency != null) {
                            oldPos = mEmergencies.indexOf(currentEmergency);
                        }
                        currentEmergency = mainAdapter.getItem(position);
                        // Redraws the new row and the old one, so one row is expanded; oldPos is
                        // -1 when nothing was selected before.
                        mainAdapter.notifyChanged(position, oldPos);
                        break;
                    case R.id.tv_device_attach:
                        // While a video call is busy the scanner is not opened, and the early
                        // return also skips the scroll below.
                        if (MyApplication.getInstance().isVideoBusy()) {
                            ToastHint.getInstance().showHint(R.string.video_busy_tip);
                            return;
                        }
                        mPosition = position;
                        Intent intent = new Intent(EmergencyListActivity.this, CaptureActivity.class);
                        intent.putExtra("scanmode", 260);
                        // The row's Long ID is narrowed to int for the "meid" extra, and the whole
                        // Emergency is passed as well; scanmode 260 differs from the toolbar
                        // scan's 256.
                        intent.putExtra("meid",(int)mEmergencies.get(position).getID().longValue());
                        intent.putExtra("emergency",mEmergencies.get(position));
                        startActivity(intent);
                        break;
                    case R.id.tv_review_data:
                        Emergency emergency = mEmergencies.get(position);
                        if(!TextUtils.isEmpty(emergency.getTestDataUrl())) {
                            // The monitor URL gets docid, meid (this row's ID) and OperatorID,
                            // plus the quick-mark part for module 0; see addParams.
                            WebUtil.startWebActivity(EmergencyListActivity.this,
                                    addParams(emergency.getTestDataUrl(), String.valueOf(emergency.getID()),0),
                                    getResources().getString(R.string.monitor_data));
                        }else{
                            ToastHint.getInstance().showHint(R.string.url_empty_tip);

                        }
                        break;
                }
                // Runs after every handled child click, so the tapped row stays on screen after it
                // grows or shrinks.
                mRecyclerView.scrollToPosition(position);
            }
        });
        mainAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener<Emergency>() {
            @Override
            public void onItemClick(BaseQuickAdapter<Emergency, ? extends BaseViewHolder> adapter, View view, int position) {
                // Opens the case chat only after storage permission is granted: download=false and
                // path=null send startEmergency into its chat branch.
                EmergencyListActivityPermissionsDispatcher.startEmergencyWithCheck(EmergencyListActivity.this,position,false,null);
            }
        });
        mainAdapter.bindToRecyclerView(mRecyclerView);
        // 下拉刷新
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull started while a load is running only stops the spinner; the running load
                // will end the refresh itself.
                if (mIsLoadingData) { // 已经在刷新了
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                getMedicalList(false);
            }
        });
    }

    /**
     * 显示二维码
     *
     * @param content 二维码内容
     */
    private void showBarCodeDialog(String content) {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_main_dialog_barcode, null);
        ImageView image = (ImageView) view.findViewById(R.id.iv_bar_code);
        TextView miacheCodeTv = (TextView) view.findViewById(R.id.miache_code);
        // The dialog shows the account ID as text, or an empty label when the ID text is empty.
        if (!TextUtils.isEmpty(content)) {
            miacheCodeTv.setText(content);
        } else {
            miacheCodeTv.setText("");
        }
        try {
            // Barcode width is the screen width minus 160 px, and height is 140 dp in pixels. If
            // encoding fails, the image stays empty but the dialog still opens.
            image.setImageBitmap(CodeUtils.createBarcode(content, DisplayUtil.getScreenWidth(this) - 160,
                    DisplayUtil.dip2px(this, 140)));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        (new MDialog.Builder(this)).setCancelable(true).setContentView(view).build().show();
    }

    /**
     * Reached only through startScanQrCodeWithCheck once CAMERA is granted; it opens the scanner
     * in mode 256 unless a video call is busy.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    public void startScanQrCode() {
        if (MyApplication.getInstance().isVideoBusy()) {
            ToastHint.getInstance().showHint(R.string.video_busy_tip);
            return;
        }
        Intent intent = new Intent(EmergencyListActivity.this, CaptureActivity.class);
        intent.putExtra("scanmode", 256);
        startActivity(intent);
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    public void showRationaleForCamera(final PermissionRequest request) {
        // proceed() goes on to the system permission prompt; cancel() ends the request without
        // asking.
        new MDialog.Builder(this).setMessage("是否允许使用摄像头？").setPositiveButton("允许", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.proceed();
            }
        }).setNegativeButton("不允许", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.cancel();
            }
        }).build().show();
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    public void onDenyCamera() {
        ToastHint.getInstance().showHint("拒绝了摄像头权限");
    }

    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void startEmergency(int position, boolean download, String path){
        if(download){
            down(path);
        }else {

            // An empty list (for example during a reload after the cache was cleared) opens
            // nothing, so a stale position cannot be read.
            if(mEmergencies.size()!=0){
                Intent intent = new Intent(this, AidChatActivity.class);
                intent.putExtra("emergency",mEmergencies.get(position));
                startActivity(intent);
            }
        }
    }

    @OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRationaleForStorage(final PermissionRequest request){
        new MDialog.Builder(this)
                .setMessage(R.string.allow_sdcard)
                .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.not_allow, new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .build().show();
    }

    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onDenyStorage(){
        ToastHint.getInstance().showHint(R.string.not_allow_sdcard);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer is closed first if it is open; otherwise the normal back handling runs.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.emergency_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle = true;
        switch (item.getItemId()) {
            case R.id.action_scan:
                EmergencyListActivityPermissionsDispatcher.startScanQrCodeWithCheck(EmergencyListActivity.this);
                break;
            case R.id.action_more:
                // The popup is built once, anchored to the title view, and reused on each tap of
                // "more".
                if(mPopupWindow==null){
                    mPopupWindow = new MainRightTopCornerPopupWindow(this,mTitle);
                }
                mPopupWindow.showPopupWindow();
                break;
            default:
                handle = super.onOptionsItemSelected(item);
                break;
        }
        return handle;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the dispatcher can call the matching @NeedsPermission or
        // @OnPermissionDenied method.
        EmergencyListActivityPermissionsDispatcher.onRequestPermissionsResult(EmergencyListActivity.this, requestCode, grantResults);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The blue checked colour is used only while a choice is being made; the drawer-closed
        // listener turns it white again.
        navigationView.setItemTextColor(createColorStateList(true));
        navigationView.setItemIconTintList(createColorStateList(true));
        // Handle navigation view item clicks here.
        Bundle bundle = new Bundle();
        // Every menu-launched screen receives isMenuStartActivity=true in this bundle.
        bundle.putBoolean("isMenuStartActivity",true);
        switch (item.getItemId()) {
            case R.id.nav_history:
                startActivityFromMenu(new Intent(this, HistoryActivity.class),bundle); // 历史记录
                break;
            case R.id.nav_notification:
                startActivityFromMenu(new Intent(this, SettingsActivity.class),bundle); // 设置
                break;
            case R.id.nav_func_intro:
                Intent intent = new Intent(this, GuideActivity.class);
                intent.putExtra("fromIntro",true);
                startActivityFromMenu(intent,bundle); // 功能介绍
                break;
            case R.id.nav_use_protocol:
                startActivityFromMenu(new Intent(this, UseProtocolActivity.class),bundle); // 使用协议
                break;

            case R.id.nav_clear_cache:
                //清除通知、数据库、本地文件及图片缓存

                new MDialog.Builder(context)
                        .setMessage(R.string.is_allow_clear_cache)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showDialog(getResources().getString(R.string.clearcache_loading));

                                // The clearing runs off the main thread: notifications, the whole
                                // database, the files under Constant.FILE_DIR and Glide's image
                                // cache are removed in that order. The main thread then learns of
                                // it through MSG_CODE_CLEAR_CACHE_SUCCESS.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyApplication.getInstance().cancelAllNotification();
                                        DaoManager.getInstance().dropDataBase();
                                        FileUtils.RecursionDeleteFile(Constant.FILE_DIR);
                                        GlideCacheUtil.getInstance().clearImageAllCache(EmergencyListActivity.this);
                                        mHandler.sendEmptyMessage(MSG_CODE_CLEAR_CACHE_SUCCESS);
                                    }
                                }).start();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).build().show();
                break;
            case R.id.nav_feedback:
                startActivityFromMenu(new Intent(this, FeedBackActivity.class),bundle); // 意见反馈
                break;
        }

        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);

        // Returning true shows the tapped item as selected; the drawer is closed for every item,
        // even ones no case handles.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(GOTO_PERSONAL_INFO == requestCode){
            if(RESULT_OK == resultCode){
                // Profile fallback order: the profile returned by PersonalInfoActivity, then the
                // copy stored for the current doctor id, then a fresh network request.
                PersonalInfo personal = data.getParcelableExtra("personalInfo");
                if(personal != null){
                    mHandler.obtainMessage(REQUEST_PERSONAL_INFO_SUCCESS, personal).sendToTarget();
                }else {

                    String doctorId = SharedPreferencesHelper.getInstance().getDocid();
                    PersonalInfo personalInfo = null;
                    if(doctorId != null){
                        personalInfo = PersonalInfoManager.queryPersonalInfo(doctorId);
                    }

                    if (personalInfo != null) {
                        mHandler.obtainMessage(REQUEST_PERSONAL_INFO_SUCCESS, personalInfo).sendToTarget();

                    } else {
                        getPersonalInfo();
                    }
                }
            }
        }else if(GOTO_NOTICE_LIST == requestCode){
            // The notice screen hides the notice icon only when it returns RESULT_OK; any other
            // result, including plain back, shows it again.
            if(resultCode == RESULT_OK){
                mFabNoticeIv.setVisibility(View.GONE);
            }else{
                mFabNoticeIv.setVisibility(View.VISIBLE);
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * 获取个人信息
     */
    private void getPersonalInfo(){
        ViseLog.e("test: getPersonalInfo");
        String doctorId = SharedPreferencesHelper.getInstance().getDocid();
        // With no stored doctor id no request is made and the drawer header keeps its layout
        // defaults.
        if(doctorId != null){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("docid", doctorId);

            MyApplication.getInstance().getRequestManager().getPersonInfo(map,new OkHttpClientManager.ResultCallback<PersonalInfo>() {
                @Override
                public void onError(Request request, Exception e) {
                    // On a network error the stored profile is used if there is one; it is shown
                    // and its status and name are written back through updateOnline.
                    String doctorId = SharedPreferencesHelper.getInstance().getDocid();
                    PersonalInfo personalInfo = PersonalInfoManager.queryPersonalInfo(doctorId);
                    if (personalInfo != null) {
                        mHandler.obtainMessage(REQUEST_PERSONAL_INFO_SUCCESS, personalInfo).sendToTarget();

                        SharedPreferencesHelper.getInstance().updateOnline(personalInfo.getStatus(),personalInfo.getDocname());
                    } else {
                        mHandler.obtainMessage(REQUEST_PERSONAL_INFO_FAILED, "获取个人信息失败").sendToTarget();
                    }
                }

                @Override
                public void onResponse(PersonalInfo personalInfo) {
                    // A good response is shown, stored in the database and used to update the
                    // online state. Any other answer falls back to the database copy, and if there
                    // is none the server's error message (or a generic text) is reported.
                    if (personalInfo != null && personalInfo.getErrorCode() == 0) {
                        mHandler.obtainMessage(REQUEST_PERSONAL_INFO_SUCCESS, personalInfo).sendToTarget();

                        // 将个人信息保存入数据库
                        PersonalInfoManager.insertPersonalInfo(personalInfo);
                        SharedPreferencesHelper.getInstance().updateOnline(personalInfo.getStatus(),personalInfo.getDocname());


                    } else {

                        String doctorId = SharedPreferencesHelper.getInstance().getDocid();
                        PersonalInfo personalInfoDb = PersonalInfoManager.queryPersonalInfo(doctorId);
                        if (personalInfoDb != null) {
                            mHandler.obtainMessage(REQUEST_PERSONAL_INFO_SUCCESS, personalInfoDb).sendToTarget();

                            SharedPreferencesHelper.getInstance().updateOnline(personalInfoDb.getStatus(),personalInfoDb.getDocname());

                        } else {
                            String msg = personalInfo!=null?personalInfo.getErrorMsg():"获取个人信息失败";

                            mHandler.obtainMessage(REQUEST_PERSONAL_INFO_FAILED,msg).sendToTarget();
                        }
                    }
                }
            });
        }
    }

    @SuppressLint("HandlerLeak")
    private class MHandler extends Handler {

        private WeakReference<EmergencyListActivity> mActivity;

        public MHandler(EmergencyListActivity activity) {
            mActivity = new WeakReference<EmergencyListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            EmergencyListActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 16: { // 列表获取成功
                        // Cases 16, 17 and 18 all end a load, so each clears mIsLoadingData and
                        // stops the spinner.
                        mIsLoadingData = false;
                        if (mSwipeRefreshLayout != null) {
                            // The spinner is stopped before getEmergencyPosition runs below, and
                            // this order matters: that lookup returns null while the layout still
                            // reports refreshing.
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        mainAdapter.notifyDataSetChanged();
                        // -1 means no pushed emergency needs showing: the current row stays, or
                        // the first entry is chosen. Otherwise the emergency with currentShowID is
                        // highlighted if the reloaded list contains it.
                        if (MyApplication.currentShowID == -1) {
                            notifyShowItem();
                        } else {
                            Emergency emergency = getEmergencyPosition(MyApplication.currentShowID);
                            if (emergency == null) {
                                notifyShowItem();
                            } else {
                                int oldPos = -1;
                                if (currentEmergency != null) {
                                    oldPos = mEmergencies.indexOf(currentEmergency);
                                }
                                currentEmergency = emergency;
                                int myPos = mEmergencies.indexOf(emergency);
                                mainAdapter.notifyChanged(myPos, oldPos);
                            }
                        }
                        break;
                    }
                    case 17: { // 列表未变化，结束刷新
                        mIsLoadingData = false;
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        break;
                    }
                    case 18: { // 无数据或请求出错，提示信息
                        mIsLoadingData = false;
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        ToastHint.getInstance().showHint((String) msg.obj);
                        break;
                    }
                    case ADDSOS: // 添加接收到的新的急救请求
                        SosMsg sosMsg = (SosMsg) msg.obj;
                        // A newly created emergency becomes the one to show, so the reload that
                        // addUnReadNum starts will highlight it.
                        if (SosMsgType.CREATE_EMERGENCY == sosMsg.getType()) {
                            MyApplication.currentShowID = sosMsg.getMeid();
                        }

                        addUnReadNum(sosMsg);
                        break;
                    case REFRESH_LIST_MSG:
                        getMedicalList(false);
                        break;
                    case REQUEST_PERSONAL_INFO_SUCCESS:{
                        PersonalInfo personalInfo = (PersonalInfo) msg.obj;
                        mPersonalInfo = personalInfo;
                        if(mUserNameTv != null){
                            mUserNameTv.setText(personalInfo.getDocname());
                        }

                        if(mUserGenderIv != null){
                            mUserGenderIv.setVisibility(View.VISIBLE);
                        }
                        // docsex 1 shows the male icon and 2 the female icon; any other value
                        // leaves the gender view visible with whatever image it already had.
                        if(1 == personalInfo.getDocsex() && mUserGenderIv != null){
                            mUserGenderIv.setImageResource(R.mipmap.ic_gender_male);
                        }else if(2 == personalInfo.getDocsex() && mUserGenderIv != null){
                            mUserGenderIv.setImageResource(R.mipmap.ic_gender_female);
                        }
                        if(context != null && mUserIconIv != null){
                            // The avatar URL is the base path minus its final character, followed
                            // by docpic; a base path "abc/" becomes "abc". If loading fails, the
                            // default head image is used.
                            Glide.with(context).load(NetConfig.getBasePath().substring(0, NetConfig.getBasePath().length()-1)+personalInfo.getDocpic())
                                    .error(R.mipmap.ic_head_default)
                                    .bitmapTransform(new GlideCircleTransform(EmergencyListActivity.this)).into(mUserIconIv);
                        }
                        break;
                    }
                    case REQUEST_PERSONAL_INFO_FAILED:{
                        if(mUserGenderIv != null){
                            mUserGenderIv.setVisibility(View.INVISIBLE);
                        }

                        if(mUserNameTv != null){
                            mUserNameTv.setText("");
                        }
                        if (context != null && mUserIconIv != null) {

                            // On failure the header is cleared and the default avatar is drawn
                            // with corners rounded to 36 dp.
                            Glide.with(context).load(R.mipmap.ic_head_default)
                                    .error(R.mipmap.ic_head_default)
                                    .bitmapTransform(new RoundedCornersTransformation(context,DisplayUtil.dip2px(context,36),0))
                                    .into(mUserIconIv);
                        }
                        ToastHint.getInstance().showHint((String)msg.obj);
                        break;
                    }
                    case MSG_CODE_CLEAR_CACHE_SUCCESS:
                        ToastHint.getInstance().showHint("清除成功!");
                        hideDialog();
                        // After the cache is cleared the list is empty, so a full reload is
                        // started through REFRESH_LIST_MSG.
                        mHandler.sendEmptyMessage(REFRESH_LIST_MSG);//重新请求急救记录列表
                        break;

                    case MSG_CODE_REFRESH_TRANSFER:{
                        // arg1 carries the pushed message type. START_TRANSFER_FOR_RECEIVER shows
                        // the notice icon at once; other transfer types reload the notice and
                        // one-key lists, whose answers set the icon.
                        if(msg.arg1 == SosMsgType.START_TRANSFER_FOR_RECEIVER){
                            mFabNoticeIv.setVisibility(View.VISIBLE);
                        }else {
                            requestForNoticeList();
                            requestForOneKeyNotice();
                        }
                    }

                }
            }
        }
    }

    /*********************************************记录数列表************************/

    /**
     * 处理未读消息数量
     *
     * @param sosMsg
     */
    public void addUnReadNum(SosMsg sosMsg) {
        // A reload is started when the list is empty or when a case is created or changed. The
        // reload is asynchronous, so refreshUnReadMsg below still sees the current list.
        if (mEmergencies.size() == 0||sosMsg.getType() == SosMsgType.CREATE_EMERGENCY||sosMsg.getType()== SosMsgType.MODIFY_INFO) {  // 列表为空或收到特定类型消息时，重新获取列表
            getMedicalList(false);
        }
        refreshUnReadMsg(sosMsg);
    }

    private void refreshUnReadMsg(SosMsg sosMsg) {
        if (mEmergencies.isEmpty()) {
            return;
        }
        int pos = -1;
        // No break: if two rows had the same ID, the last one would be marked.
        for (int i = 0; i < mEmergencies.size(); i++) {
            if (sosMsg.getMeid().equals(mEmergencies.get(i).getID())) {
                pos = i;
            }
        }
        // Until a reload brings the case in, no row is marked or redrawn.
        if (pos == -1) return; // not in the list (yet): no row is marked
        // Only messages that isMydoc accepts set the new-message flag (ats=1), but the row is
        // redrawn either way.
        if (MyApplication.getInstance().isMydoc(sosMsg)) {
            // 与我相关的消息，显示新消息提示
            mEmergencies.get(pos).setAts(1);
        }
        mainAdapter.notifyItemChanged(pos);
    }

    /**
     * 重置选中状态，默认显示第0个的详细内容
     */
    private void notifyShowItem() {
        // Keeps the current selection if there is one, even when indexOf gives -1 after a reload.
        // Otherwise the first entry becomes current and is expanded.
        if(currentEmergency!=null){
            int pos =  mEmergencies.indexOf(currentEmergency);
            mainAdapter.notifyChanged(pos,-1);
        }else {
            currentEmergency = mEmergencies.get(0);
            mainAdapter.notifyChanged(0,-1);
        }

    }

    public void getMedicalList(boolean isLoadUnRead) {
        /**记录数列表*/
        ViseLog.e("test: getMedicalList");

        // The spinner and loading flag are set before the docid check, so the pull-to-refresh
        // guard treats the call as a load from this point on.
        mSwipeRefreshLayout.setRefreshing(true);
        mIsLoadingData = true;
        String docid = SharedPreferencesHelper.getInstance().getDocid();
        if(docid != null){
            HashMap<String, String> map = new HashMap<>();
            // Query: history flag "1", the current doctor id, Start_MEID "0", Numtoread "0" and an
            // empty keyword. The reply fills mEmergencies through MedicalListResultCallback.
            map.put("IsHistory", "1");
            map.put("UserID", docid);
            map.put("Start_MEID", "0"); // 起始MEID
            map.put("Numtoread", "0");
            map.put("Keyword", ""); // 查询关键字
            MyApplication.getInstance().getRequestManager().getEmergencyList(map, new MedicalListResultCallback(mHandler, mEmergencies, isLoadUnRead));
        }
    }
    /**
     * Static, so it holds only the handler and the shared list, not the activity; it changes the
     * list and then posts 16 (redraw), 17 (nothing changed) or 18 (toast with msg.obj).
     */
    private static class MedicalListResultCallback extends OkHttpClientManager.ResultCallback<EmergencyList> {
        private MHandler mHandler;
        private List<Emergency> mEmergencies;
        private boolean isLoadUnRead;

        public MedicalListResultCallback(MHandler handler, List<Emergency> emergencies, boolean isLoadUnRead) {
            mHandler = handler;
            mEmergencies = emergencies;
            this.isLoadUnRead = isLoadUnRead;
        }

        @Override
        public void onError(Request request, Exception e) {
            long start = System.currentTimeMillis();
            // On a network error the list is rebuilt from the emergencies stored in the database.
            List<Emergency> result = EmergencyManager.queryEmergencys(false);
            // Both the screen and the database are empty: toast "no data".
            if (mEmergencies.size() == 0 && (result == null || result.size() == 0)) {// 数据库也没数据，显示空
                mHandler.obtainMessage(18, "当前没有数据").sendToTarget();
            } else if (result != null && mEmergencies.size() == 0) {  // 存在数据库的数据，全部刷新
                mEmergencies.addAll(result);
                MyApplication.getInstance().getAllEmergencyNotRead(mEmergencies,  isLoadUnRead);
                mHandler.obtainMessage(16).sendToTarget();
            } else if (result != null && mEmergencies.size() < result.size() && result.containsAll(mEmergencies)) { // 请求失败，数据库更新了，则刷新所有数据
                mEmergencies.clear();
                mEmergencies.addAll(result);
                MyApplication.getInstance().getAllEmergencyNotRead(mEmergencies, isLoadUnRead);
                mHandler.obtainMessage(16).sendToTarget();
            } else { // 数据一样，什么都不干，结束刷新
                mHandler.obtainMessage(17).sendToTarget();
            }
        }

        @Override
        public void onResponse(EmergencyList emergencyList) {
            // A null response ends the refresh without touching the list.
            if (emergencyList == null) {// 一般不会出现这种情况，只是为了避免出现空指针异常
                mHandler.obtainMessage(17).sendToTarget();
            } else if (emergencyList.getErrorCode() == 0 &&emergencyList.getResult()!=null) {// 请求成功
                List<Emergency> temp = emergencyList.getResult();
                // An empty answer reports "no data" only while the screen is empty too. If rows
                // are already shown, the empty result still replaces them and the list is cleared.
                if (mEmergencies.size() == 0 && (temp == null || temp.size() == 0)) {// 请求也是空，数据库也找不到
                    mHandler.obtainMessage(18, "当前没有数据").sendToTarget();
                } else {
                    /**
                     * 更新数据库，获取Emergency list
                     */
                    List<Emergency> mList = EmergencyManager.queryEmergencys(false);
                    if (mList != null && mList.size() > 0) {
                        EmergencyManager.deleteCurrentSoss(mList);
                    }
                    long start = System.currentTimeMillis();
                    EmergencyManager.insertEmergencys(temp, false);
                    Log.e("DbTime", "total time : " + (System.currentTimeMillis() - start) + "  size : " + temp.size());

                    // The list is refilled in place, not replaced, because the adapter holds this
                    // same list object.
                    mEmergencies.clear();
                    mEmergencies.addAll(temp);
                    start = System.currentTimeMillis();
                    // Unread counts are loaded onto the fresh entries before message 16 redraws
                    // them.
                    MyApplication.getInstance().getAllEmergencyNotRead(mEmergencies, isLoadUnRead);
                    Log.e("DbTime", "unreadMsg total time : " + (System.currentTimeMillis() - start));
                    mHandler.obtainMessage(16).sendToTarget();
                }
            } else { // 请求结果非0，提示错误信息
                mHandler.obtainMessage(18, emergencyList.getErrorMsg()).sendToTarget();
            }
        }

    }

    /********************通知********************/

    /**
     * 获取通知列表，控制通知按钮显示
     */
    public void requestForNoticeList(){
        String userId = SharedPreferencesHelper.getInstance().getDocid();
        if(null != userId){
            HashMap<String,String> params = new HashMap<String,String>();
            params.put("UserID",userId);

        MyApplication.getInstance().getRequestManager().getNoticeList(params, new OkHttpClientManager.ResultCallback<NoticeListEntity>() {
            @Override
            public void onError(Request request, Exception e) {

                if (mFabNoticeIv != null){
                    mFabNoticeIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResponse(NoticeListEntity response) {
                if(response != null){
                    // The stored notices are replaced with the new result, and the notice icon
                    // shows only when at least one notice exists.
                    if(response.getErrorCode() == 0 && mNoticeList != null){

                        mNoticeList.clear();
                        if (response.getResult() != null ){
                            mNoticeList.addAll(response.getResult());
                        }

                        if (mNoticeList.size() == 0 ){
                            if (mFabNoticeIv != null){
                                mFabNoticeIv.setVisibility(View.GONE);
                            }
                        }else {
                            if (mFabNoticeIv != null){
                                mFabNoticeIv.setVisibility(View.VISIBLE);
                            }
                        }
                    }else{

                        // A non-zero error hides the icon, and the server message is toasted if
                        // there is one.
                        if (mFabNoticeIv != null){
                            mFabNoticeIv.setVisibility(View.GONE);
                        }
                        if(response.getErrorMsg() != null){
                            ToastHint.getInstance().showHint(response.getErrorMsg());
                        }
                    }
                }
            }
        });

        }
    }

    /**
     * 请求一键通信的所需信息
     */
    private void requestForOneKeyNotice(){
        String docid = SharedPreferencesHelper.getInstance().getDocid();
        if(null != docid){
            HashMap<String,String> params = new HashMap<String,String>();
            params.put("docid",docid);
            MyApplication.getInstance().getRequestManager().getOneKeyNoticeList(params, new OkHttpClientManager.ResultCallback<OneKeyNoticeList>() {
                @Override
                public void onError(Request request, Exception e) {
                    // A failure is only logged; the icon keeps its current state.
                    ViseLog.e(e);
                }

                @Override
                public void onResponse(OneKeyNoticeList response) {
                    if(null != response ){
                        if(response.getErrorCode() == 0){
                            // This answer sets the same notice icon as requestForNoticeList, so
                            // whichever of the two requests answers last decides whether the icon
                            // is shown.
                            if(response.getResult()!= null && response.getResult().size()>0){
                                //通知数不为0，才显示公告图标
                                if (mFabNoticeIv != null){
                                    mFabNoticeIv.setVisibility(View.VISIBLE);
                                }

                            }else {
                                if (mFabNoticeIv != null){
                                    mFabNoticeIv.setVisibility(View.GONE);
                                }
                            }

                        }
                    }
                }
            });
        }
    }
    /*******************************************************************/

    @Override
    protected void onStart() {
        super.onStart();
        // 注册推送监听
        MyApplication.getInstance().registerPushListener(this);
        getMedicalList(false);

        //获取通知列表
        requestForNoticeList();
        //获取一键通信信息
        requestForOneKeyNotice();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApplication.getInstance().unregisterPushListener(this);
    }

    @Override
    public void networkAvailable(int netType) {
        // Registered only between onResume and onPause. When the network returns, the list is
        // reloaded with unread loading on (true), and the one-key alert list is fetched.
        getMedicalList(true);
        getOnekeyAlertMessage();

    }

    @Override
    public void networkError() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so a change of hospital made on another screen appears when the
        // user comes back.
        mTitle.setText(SharedPreferencesHelper.getInstance().getHospitalName());
        MyApplication.getInstance().getNetworkListener().registerNetCallBack(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.getInstance().getNetworkListener().unregisterNetCallBack(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending update-dialog and list messages so neither handler touches this activity
        // after it is destroyed; the polling started in onCreate is cancelled too.
        handler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        MyApplication.getInstance().unregisterPushListener(this);
        PollingOneKeyNotification.getInstance().cancel();
    }

    /**
     * 根据MEID获取对应的Emergency对象
     * @param emergencyId
     * @return
     */
    private Emergency getEmergencyPosition(long emergencyId){
        try {
            // Returns null while a refresh is showing and on any exception, so the caller falls
            // back to notifyShowItem.
            if (mSwipeRefreshLayout.isRefreshing())return null;
            for (int i = 0; i < mEmergencies.size(); i++) {
                // getID() is a Long and emergencyId is boxed to Long by equals, so IDs are
                // compared by value.
                if (mEmergencies.get(i).getID().equals(emergencyId)) {
                    return mEmergencies.get(i);
                }
            }
        }catch (Exception e){

        }

        return null;
    }

    /**
     * 消息接收监听
     * @param sosMsgList
     */
    @Override
    public void receiverPushData(SosMsgList sosMsgList) {
        int errorCode = sosMsgList.getErrorCode();

        // Only the first message in the batch is looked at. The branch order matters. Types 106
        // and 107 only refresh the list, and only when isMydoc says so. Types 121, 122 and 207, or
        // any message for which isContainMe is true, refresh the one-key info instead and never
        // reach ADDSOS.
        if (errorCode == 0 && sosMsgList.exist()) {  // 收到消息
            SosMsg sosMsg = sosMsgList.getMsglst().get(0); // 只处理第一条消息
            if(sosMsg.getType() == SosMsgType.DEL_DOCS_MSG || sosMsg.getType() == SosMsgType.ADD_DOCS_MSG ){
                if(MyApplication.getInstance().isMydoc(sosMsg)){
                    mHandler.obtainMessage(REFRESH_LIST_MSG).sendToTarget();
                }
            }else if(sosMsg.getType() == SosMsgType.START_ONE_KEY_NOTICE ||sosMsg.getType() == SosMsgType.DEALT_ONE_KEY_NOTICE || MyApplication.getInstance().isContainMe(sosMsg) || SosMsgType.END_EMERGENCY == sosMsg.getType()){
                requestForOneKeyNotice(); //请求一键通信信息

                // 类型207时刷新列表
                if(SosMsgType.END_EMERGENCY == sosMsg.getType()){
                    mHandler.obtainMessage(REFRESH_LIST_MSG).sendToTarget();
                }

            }else {
                // The first message is queued for ADDSOS, which updates the highlight choice and
                // the unread marks on the main thread.
                mHandler.obtainMessage(ADDSOS, sosMsgList.getMsglst().get(0)).sendToTarget();
                // Types for which NoticeActivity.rightTypeToRefresh returns true also send the
                // type in arg1 for MSG_CODE_REFRESH_TRANSFER.
                if(NoticeActivity.rightTypeToRefresh(sosMsg.getType())){

                    Message msg = mHandler.obtainMessage(MSG_CODE_REFRESH_TRANSFER);
                    msg.arg1 = sosMsg.getType();
                    msg.sendToTarget();

                }
            }

        }
        //一键通报页面在前台时，取消轮询并关闭该页面
        if((TCPCommunicationService.ErrorCode_Dropline==errorCode||TCPCommunicationService.ErrorCode_Password==errorCode )&& AppManager.getInstance().getTopActivity().getClass().getSimpleName().equals("AlertMessaeActivity") ){
            PollingOneKeyNotification.getInstance().cancel();
            AppManager.getInstance().getTopActivity().finish();
        }
    }

    /********************************little tool***********************************/

    /**
     * 生成动态数据的url
     * url的格式为:?docid=...&meid=...&OperatorID=...
     *
     * @param baseUrl 动态数据的基本url
     * @return 拼接了一些必要参数的url
     */
    private String addParams(String baseUrl, String meid,int moduleId) {
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance();

        String quickMarks = "";
        String hospitalType = "";
        // The dt and type parts are added only after the emergency time has started and a create
        // type matches moduleId with a non-empty BqId; otherwise both stay empty.
        if(helper.isStartEmergencyTime()){
            List<CreateTypeItemEntity> createTypes = CreateTypeItemManager.queryAllCreateType(SharedPreferencesHelper.getInstance().getDocid());

            for(CreateTypeItemEntity item:createTypes){
                if(item.getModuleid() == moduleId){
                    if(!TextUtils.isEmpty(item.getBqId())){
                        // Empty IDs are dropped and the rest is written with List.toString. For
                        // example, parts "3", "" and "5" give "&dt=[3, 5]" (not URL-encoded). If
                        // several items match moduleId, the last one wins.
                        String[] bqidStrArray =CommonUtil.getBqIdArrayFromStr(item.getBqId());
                        List<String> mList = new ArrayList<>();
                        for(String id:bqidStrArray) {
                            if (!TextUtils.isEmpty(id)) {
                                mList.add(id);
                            }
                        }
                        quickMarks = "&dt="+mList.toString();
                        // -1 means no arrival type is set, and then the type parameter is left
                        // out.
                        if(helper.getComeHospitalTypeInt()!=-1){
                            hospitalType = "&type="+helper.getComeHospitalTypeInt();
                        }
                    }
                }
            }

        }


        // The query is appended to baseUrl as is, for example "?docid=D&meid=M&OperatorID=H&dt=[3,
        // 5]&type=2". The dynamic-data caller passes an empty meid.
        StringBuilder params = new StringBuilder()
                .append("?docid=").append(helper.getDocid())
                .append("&meid=").append(meid)
                .append("&OperatorID=").append(helper.getHospitalId())
                .append(quickMarks)
                .append(hospitalType);
        return baseUrl + params.toString();
    }

    /**
     * 按返回键，回到桌面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the drawer closed, back opens the home screen and is consumed, so the list stays
        // open behind it. Otherwise the key goes to super, and onBackPressed closes the drawer.
        if(keyCode == KeyEvent.KEYCODE_BACK && !drawer.isDrawerOpen(GravityCompat.START)){
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void download(String path) {
        // After the base class handles the download request, storage permission is checked and
        // startEmergency runs with download=true, so the file goes to down(path); position 0 is
        // not used on that branch.
        super.download(path);
        EmergencyListActivityPermissionsDispatcher.startEmergencyWithCheck(this,0,true,path);
    }

    /**
     * 下载
     * @param path
     */
    protected void down(String path){
        // A single DownFilehelper is created on first use and reused for later downloads.
        if(downFilehelper == null){
            downFilehelper = new DownFilehelper(this);
        }
        downFilehelper.download(path);
    }

    /**
     * 动态数据点击事件
     */
    @OnClick( R.id.iv_dynamic_data)
    public void onDynamicDataClick(){
        // The progress dialog is hidden on every path of the callback.
        showDialog("正在跳转到动态数据");

        HashMap<String,String> params = new HashMap<String,String>();
        params.put("docid",SharedPreferencesHelper.getInstance().getDocid());

        MyApplication.getInstance().getRequestManager().getDynamicDataUrl(params, new OkHttpClientManager.ResultCallback<GetDynamicDataUrlEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                hideDialog();
                ToastHint.getInstance().showHint("获取动态数据url失败！");
            }

            @Override
            public void onResponse(GetDynamicDataUrlEntity response) {
                hideDialog();
                if(response == null){ ToastHint.getInstance().showHint("获取动态数据url失败！"); return; }
                if(response.getErrorCode() == 0){
                    // Dynamic data uses module 10 and no meid when building its quick-mark and
                    // type parameters.
                    WebUtil.startWebActivity(EmergencyListActivity.this,
                            addParams(response.getUrl(), "",10),
                            "动态数据");
                }else{
                    ToastHint.getInstance().showHint(response.getErrorMsg());
                }
            }
        });
    }



    /************************************一键通报**********************************************/
    public void getOnekeyAlertMessage() {// 获取一键通报消息列表
        boolean isOpen = SharedPreferencesHelper.getInstance().isOpenOneKeyNotificationFunction();
        // Nothing is requested unless the one-key notification function is turned on in settings.
        if (isOpen) {
            MyApplication.getInstance().getRequestManager().getOneKeyNotificationList();
        }
    }
}
