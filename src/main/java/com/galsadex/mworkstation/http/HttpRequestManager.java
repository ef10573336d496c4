/*
 * Wraps the app's server calls in named methods. Each one builds an endpoint address from
 * NetConfig's base, update or version path and passes it, with the caller's parameters and
 * callback, to a single OkHttpClientManager. Most methods only forward the request and return at
 * once, and the reply reaches the caller later through its ResultCallback.
 * getOneKeyNotificationList works differently. It reads the stored doctor id and sends its own
 * request, and its callback turns the reply into alert entries and opens AlertMessaeActivity.
 * Apart from the client reference, the class keeps no state.
 */
package com.galsadex.mworkstation.http;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galsadex.mworkstation.AppManager;
import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.activity.AlertMessaeActivity;
import com.galsadex.mworkstation.config.NetConfig;
import com.galsadex.mworkstation.entity.AlertMessaeEntity;
import com.galsadex.mworkstation.entity.OneKeyNoticeList;
import com.galsadex.mworkstation.entity.chat.Mp3;
import com.galsadex.mworkstation.entity.chat.Mp4;
import com.galsadex.mworkstation.utils.CommonUtil;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;
import com.galsadex.mworkstation.utils.StartAppUtil;
import com.galsadex.mworkstation.utils.ToastHint;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HttpRequestManager {

    /**
     * Public outcome codes 0x10, 0x11 and 0x12 (16, 17 and 18 in decimal). Their values are
     * distinct, so code that compares against them can tell the three cases apart.
     */
    public static final int REQUEST_SUCCESS = 0x10;
    public static final int REQUEST_FAILED = 0x11;
    public static final int REQUEST_FAILEDMSG = 0x12;
    /**
     * Assigned once in the constructor and used by every request method. All traffic sent by this
     * class goes through this one reference.
     */
    private OkHttpClientManager okHttpClient;


    /**
     * The constructor only stores the manager returned by OkHttpClientManager.getInstance(). No
     * request is sent until one of the methods below is called.
     */
    public HttpRequestManager() {
        okHttpClient = OkHttpClientManager.getInstance();
    }


    /**
     * 医生登录
     */
    public void Login(HashMap<String, String> params, OkHttpClientManager.ResultCallback resultCallback) {
        // Posts params unchanged as the login fields. The trailing false is the flag most
        // endpoints here pass, while the emergency list and SOS list requests pass true.
        okHttpClient.postAsyn(NetConfig.getBasePath() + "AppService/BQMedical/WebServiceForLog.asmx/DoctorNameLogin", resultCallback, params, false);
    }

    /**
     * 医生登出
     */
    public void LoginOut(HashMap<String, String> params, OkHttpClientManager.ResultCallback resultCallback) {
        // Logout uses the same log service as login and the same request shape, so the caller must
        // supply whatever identifying fields the server expects in params.
        okHttpClient.postAsyn(NetConfig.getBasePath() + "AppService/BQMedical/WebServiceForLog.asmx/DoctorLogout", resultCallback, params, false);

    }

    /**
     * From here on, most methods follow one pattern. The endpoint name is appended to
     * NetConfig.getBasePath() and params go out as the post body, so changing the base path
     * redirects all of them together.
     */
    public void getLocalHospitalDocList(HashMap<String, String> params, OkHttpClientManager.ResultCallback resultCallback) {
        okHttpClient.postAsyn(NetConfig.getBasePath() + "AppService/BQMedical/WebServiceForFirstaidApp.asmx/GetDocListByHospitalID", resultCallback, params, false);
    }

    public void getGroupDocList(HashMap<String, String> params, OkHttpClientManager.ResultCallback resultCallback) {
        okHttpClient.postAsyn(NetConfig.getBasePath() + "AppService/BQMedical/WebServiceForFirstaidApp.asmx/GetGroupDoctorList", resultCallback, params, false);
    }

    public void getPersonInfo(HashMap<String, String> params, OkHttpClientManager.ResultCallback resultCallback) {
        okHttpClient.postAsyn(NetConfig.getBasePath() + "AppService/BQMedical/WebServiceForFirstaidApp.asmx/GetDocInfoByDocId", resultCallback, params, false);
    }


    public void getEmergencyList(HashMap<String, String> params, OkHttpClientManager.ResultCallback resultCallback) {
        // Unlike its neighbours, this request passes true as the last postAsyn argument, as the
        // SOS message list does.
        okHttpClient.postAsyn(NetConfig.getBasePath() + "AppService/BQMedical/WebServiceForFirstaidApp.asmx/GetMedicalListForApp", resultCallback, params, true);
    }

    public void getNoticeList(HashMap<String, String> params, OkHttpClientManager.ResultCallback resultCallback) {
        okHttpClient.postAsyn(NetConfig.getBasePath() + "AppService/BQMedical/WebServiceForFirstaidApp.asmx/GetReferralNoticeListForApp", resultCallback, params, false);
    }

    public void getOneKeyNoticeList(HashMap<String, String> params, OkHttpClientManager.ResultCallback resultCallback) {
        okHttpClient.postAsyn(NetConfig.getBasePath() + "AppService/BQMedical/BqSosInfoService.asmx/GetOneKeyNotificationList", resultCallback, params, false);
    }

    public void scanQrCode(HashMap<String, String> params, OkHttpClientManager.ResultCallback resultCallback) {
        okHttpClient.postAsyn(NetConfig.getBasePath() + "AppService/BQMedical/WebServiceForFirstaidApp.asmx/GetUserInformation", resultCallback, params, false);
    }

    public void scanUNBindCode(HashMap<String, String> params, OkHttpClientManager.ResultCallback resultCallback) {
        okHttpClient.postAsyn(NetConfig.getBasePath()
                + "AppService/BQMedical/WebServiceForMonitorData.asmx/RemoveDeviceBind", resultCallback, params, false);
    }

    public void submitAdvice(HashMap<String, String> params, OkHttpClientManager.ResultCallback resultCallback) {
        okHttpClient.postAsyn(NetConfig.getBasePath() + "AppService/BQMedical/WebServiceForLog.asmx/SubmitFeedback", resultCallback, params, false);
    }

    public void modifyCode(HashMap<String, String> params, OkHttpClientManager.ResultCallback resultCallback) {
        okHttpClient.postAsyn(NetConfig.getBasePath() + "AppService/BQMedical/WebServiceForLog.asmx/UpdateDocPass", resultCallback, params, false);
    }

    public void updateUserInfo(HashMap<String, String> params, OkHttpClientManager.ResultCallback resultCallback) {
        okHttpClient.postAsyn(NetConfig.getBasePath() + "AppService/BQMedical/WebServiceForFirstaidApp.asmx/UpdateDocInfo", resultCallback, params, false);
    }

    public void getBaseInfoByEmergencyID(HashMap<String, String> params, OkHttpClientManager.ResultCallback resultCallback) {
        okHttpClient.postAsyn(NetConfig.getBasePath() + "/AppService/BQMedical/WebServiceForFirstaidApp.asmx/GetMedicalModelByID", resultCallback, params, false);
    }

    public void getSosmsgList(HashMap<String, String> params, String requestType, OkHttpClientManager.ResultCallback resultCallback) {
        String morePath = null;
        // The literal is on the left of equals, so a null requestType does not throw. It falls to
        // the full GetSosMsgList endpoint, as does any value other than "newwork_load".
        if ("newwork_load".equals(requestType)) {
            morePath = NetConfig.getBasePath() + "/AppService/BQMedical/BqSosInfoService.asmx/GetLatestSosMsgList ";
        } else {
            morePath = NetConfig.getBasePath() + "AppService/BQMedical/BqSosInfoService.asmx/GetSosMsgList";
        }
        // Both branches of the path choice share the same params, callback and true flag. Only the
        // endpoint differs.
        okHttpClient.postAsyn(morePath, resultCallback, params, true);
    }

    public void getCreateTypes(HashMap<String, String> params, OkHttpClientManager.ResultCallback resultCallback) {
        okHttpClient.postAsyn(NetConfig.getBasePath() + "AppService/BQMedical/WebServiceForFirstaidApp.asmx/GetTypeList", resultCallback, params, false);
    }

    public void getVoice(Mp3 mp3, OkHttpClientManager.ResultCallback resultCallback, String fileName) {
        // Download requests delegate straight to the client with the Mp3 entity and fileName
        // unchanged. Any outcome is reported only through resultCallback.
        okHttpClient.downloadMp3Asyn(mp3,fileName, resultCallback);
    }

    public void getMp4(Mp4 mp4, OkHttpClientManager.ResultCallback resultCallback, String fileName) {
        okHttpClient.downloadMp4Async(mp4, fileName, resultCallback);
    }


    /**
     * This is a GET, and params is concatenated directly after the endpoint name with no separator
     * or encoding added. The caller must therefore pass a complete, already-encoded query suffix.
     */
    public void getIsDisturb(String params, OkHttpClientManager.ResultCallback resultCallback) {
        okHttpClient.getAsyn(NetConfig.getBasePath() + "AppService/BQMedical/BqSosInfoService.asmx/SetMsgNotice" + params, resultCallback);
    }

    public void getUrlByCreate(HashMap<String, String> params, OkHttpClientManager.ResultCallback resultCallback) {
        okHttpClient.postAsyn(NetConfig.getBasePath() + "AppService/BQMedical/WebServiceForFirstaidApp.asmx/GetUrlByCreate", resultCallback, params, false);
    }

    public void medicalActionforapp(HashMap<String, String> params, OkHttpClientManager.ResultCallback resultCallback) {
        okHttpClient.postAsyn(NetConfig.getBasePath() + "AppService/BQMedical/WebServiceForFirstaidApp.asmx/MedicalActionforapp", resultCallback, params, false);
    }

    public void verifyCard(HashMap<String, String> params, OkHttpClientManager.ResultCallback resultCallback) {
        okHttpClient.postAsyn(NetConfig.getBasePath() + "/AppService/BQMedical/WebServiceForFirstaidApp.asmx/VerifyCard", resultCallback, params, false);
    }

    public void getVersion(Context context, String fileName) {
        // The file named fileName under the update path is downloaded into the app's internal
        // files directory. The callback is null, so this method gives the caller no way to learn
        // when the download finishes or fails.
        okHttpClient.downloadAsyn(NetConfig.getUpdatePath() + fileName, context.getFilesDir().getPath(), null);
    }

    public void getVersionPath(OkHttpClientManager.ResultCallback resultCallback) {
        // Fetches the version address with a plain GET and no parameters. Its result only reaches
        // resultCallback.
        okHttpClient.getAsyn(NetConfig.getVersionPath(), resultCallback);
    }

    public void getOneKeyNotificationList() {
        // The poll is skipped entirely while the call-ring screen is on top, so an incoming call
        // is not covered by an alert.
        if (AppManager.getInstance().getTopActivity().getClass().getSimpleName().equals("CallRingActivity")) {
            Log.e("getOneKeyNotification", "isVideoBusy");
            Log.e("PollingUtils", "Video Is Busy...");
            return;
        } else if (MyApplication.getInstance().isVideoBusy()) {
            Log.e("getOneKeyNotification", "isVideoBusy");
            Log.e("PollingUtils", "Video Is Busy...");
            return;
        }
        final String doctorId = SharedPreferencesHelper.getInstance().getDocid();
        // Without a stored doctor id, nothing is sent. An empty id still goes out as docid.
        if (doctorId != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("docid", doctorId);
            okHttpClient.postAsyn(NetConfig.getBasePath() + "/AppService/BQMedical/BqSosInfoService.asmx/GetOneKeyNotificationList", new OkHttpClientManager.ResultCallback<OneKeyNoticeList>() {
                @Override
                public void onError(Request request, Exception e) {
                    // Errors are only logged. Because this method returns void and takes no
                    // callback, nothing retries and no caller is told.
                    Log.e("getOnekeyAlertMessage", e.toString());
                }

                @Override
                public void onResponse(OneKeyNoticeList response) {
                    // Only an errorCode of 0 is treated as success. A null reply, a failing code,
                    // or a null or empty result list ends the callback without showing anything.
                    if (response != null && response.getErrorCode() == 0) {
                        if (response.getResult() == null || response.getResult().size() <= 0)
                            return;
                        Log.e("notify", response.toString());
                        List<OneKeyNoticeList.OneKeyNotice> oneKeyNoticeList = response.getResult();
                        ArrayList<AlertMessaeEntity> alertMessaeEntityList = new ArrayList<>();
                        for (OneKeyNoticeList.OneKeyNotice oneKeyNotice : oneKeyNoticeList) {
                            Log.e("notify", "doctorId: " + doctorId + " -- mOneKeyNotice.getdoctorId(): " + oneKeyNotice.getDocid());
                            //如果是本人发起 就过滤不用显示

                            if (!TextUtils.isEmpty(doctorId)) {
                                // Notices the current doctor started are skipped. For example,
                                // with doctorId "12" and notices whose docid values are "12" and
                                // "34", only the "34" notice can produce an alert.
                                if (doctorId.equals(oneKeyNotice.getDocid())) continue;
                            }

                            Integer noteid = oneKeyNotice.getNoteid();
                            String accountName = oneKeyNotice.getAccountname();
                            // The notice's meid is cast to long, the type AlertMessaeEntity takes
                            // here.
                            Long meid = (long) oneKeyNotice.getMeid();
                            Integer accountId = oneKeyNotice.getAccountid();
                            String type = oneKeyNotice.getTempletname();
                            String docName = oneKeyNotice.getDocname();
                            //三项全为空时跳过
                            if (type != null || accountName != null || docName != null) {
                                // The displayed text embeds docName directly between fixed words,
                                // giving the form "由 <docName> 发起一键通知".
                                String noteMessage = "由 " + docName + " 发起一键通知";
                                AlertMessaeEntity alertMessaeEntity = new AlertMessaeEntity(noteid, meid, accountName, type, accountId, noteMessage);
                                alertMessaeEntityList.add(alertMessaeEntity);
                            } else {
                                continue;
                            }
                        }
                        // Alerts are shown only when at least one notice survived filtering and
                        // the user is still logged in. A logout between the request and the reply
                        // suppresses them.
                        if (alertMessaeEntityList.size() > 0) {
                            if (SharedPreferencesHelper.getInstance().isLogin()) {
                                //判断是否运行在后台
                                if (StartAppUtil.isApplicationBroughtToBackground(MyApplication.getInstance().getApplicationContext())) {
                                    //运行在后台就把app拉起显示
                                    StartAppUtil.RunApp(MyApplication.getInstance().getApplicationContext(), "com.galsadex.mworkstation");
                                }
                                // The intent is started from the application context rather than
                                // an Activity. Android requires FLAG_ACTIVITY_NEW_TASK in that
                                // case, which is why the next line sets it.
                                Intent intent = new Intent(MyApplication.getInstance().getApplicationContext(), AlertMessaeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The list travels under the key "AlertMessageList". This compiles
                                // only because AlertMessaeEntity is Parcelable, and the receiving
                                // screen must read the same key.
                                intent.putParcelableArrayListExtra("AlertMessageList", alertMessaeEntityList);

                                // The ring-screen check is repeated because a call may have
                                // started after the request was sent. Returning here drops this
                                // batch of alerts.
                                if (AppManager.getInstance().getTopActivity().getClass().getSimpleName().equals("CallRingActivity")) {
                                    return;
                                } else {
                                    // Existing notifications are cleared and any recording is
                                    // stopped with a toast before the alert opens. This order
                                    // ensures the recording has ended by the time the alert screen
                                    // starts.
                                    MyApplication.getInstance().cancelAllNotification();
                                    if (MyApplication.getInstance().getRecordServer().isRecording()) {
                                        ToastHint.getInstance().showHint("收到一键通知消息，录音已结束");
                                        MyApplication.getInstance().getRecordServer().stopRecord(true, true);
                                    }
                                    // Starting the activity is the last step. It runs only after
                                    // the filters, the login check and the busy check have all
                                    // passed.
                                    MyApplication.getInstance().getApplicationContext().startActivity(intent);
                                }
                            }
                        }
                    }
                }
            }, params, false);
        }
    }

    public void getDynamicDataUrl(HashMap<String, String> params, OkHttpClientManager.ResultCallback resultCallback) {
        // Same post pattern as the other WebServiceForFirstaidApp calls. Only the endpoint name
        // differs.
        okHttpClient.postAsyn(NetConfig.getBasePath() + "/AppService/BQMedical/WebServiceForFirstaidApp.asmx/GetDynamicDataUrl", resultCallback, params, false);
    }

    public void scanDeviceValidation(HashMap<String, String> params, OkHttpClientManager.ResultCallback resultCallback) {
        okHttpClient.postAsyn(NetConfig.getBasePath() + "/AppService/BQMedical/WebServiceForFirstaidApp.asmx/ScanDeviceValidation", resultCallback, params, false);
    }

    public void getUserInfoByTimeRecord(HashMap<String, String> params, int moduleId, OkHttpClientManager.ResultCallback resultCallback) {
        // params first passes through CommonUtil.addDtParams together with moduleId, and whatever
        // map that returns is what gets posted.
        okHttpClient.postAsyn(NetConfig.getBasePath() + "AppService/BQMedical/WebServiceForFirstaidApp.asmx/GetUserInforByTimeRecord", resultCallback, CommonUtil.addDtParams(params, moduleId), false);
    }

}
