/*
 * Holds app-wide constants: folders under external storage where media, version and other files
 * are kept, the server base URL, and relative paths of the web service endpoints. Callers join
 * BASE_URL or the base path from NetConfig with one of these endpoint paths to form a request
 * address. The folder paths and BASE_URL are computed once, when the interface is first
 * initialized.
 */
package com.galsadex.mworkstation.common;

import android.os.Environment;

import com.galsadex.mworkstation.config.NetConfig;

/**
 * Interface fields are implicitly public static final. The literal endpoint strings are
 * compile-time constants, so using them does not initialize the interface. The first read of a
 * computed field such as AUDIO_DIR or BASE_URL does initialize it, which runs every computed
 * initializer below in one pass.
 */
public interface Constant {

    /**
     * AUDIO_DIR calls getAbsolutePath(), while the other folders concatenate the File directly,
     * which uses File.toString() and so its getPath(). Each folder ends with a slash, so a file
     * name can be appended directly.
     */
    String AUDIO_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mEmergency/audio/";
    String RECORD_DIR = Environment.getExternalStorageDirectory() + "/mEmergency/voice/";
    String VIDEO_DIR = Environment.getExternalStorageDirectory() + "/mEmergency/video/";
    String VIDEO_CACHE_DIR = Environment.getExternalStorageDirectory() + "/mEmergency/videoCache/";
    String VERSION_DIR = Environment.getExternalStorageDirectory() + "/mEmergency/version/";
    String IMAGE_DIR = Environment.getExternalStorageDirectory() + "/mEmergency/image/";
    /**
     * FILE_DIR is the common parent of the folders above.
     */
    String FILE_DIR = Environment.getExternalStorageDirectory() + "/mEmergency/";

    /**
     * Copies NetConfig's base path only at interface initialization. Later calls to
     * NetConfig.updateBasePath or setBasePath do not change BASE_URL. Code that needs the current
     * server should call NetConfig.getBasePath() instead.
     */
    String BASE_URL = NetConfig.getBasePath();

    /**
     * 获取版本号
     */
    String GET_VERSION = "/AppVersion/updateinfo.xml";

    /**
     * 医护登录
     */
    String LOGIN = "AppService/BQMedical/WebServiceForLog.asmx/DoctorNameLogin";

    /**
     * 获取本院成员信息
     */
    String GET_HOSPITAL_DOCTORS = "AppService/BQMedical/WebServiceForFirstaidApp.asmx/GetDocListByHospitalID";

    /**
     * 获取分组医生信息
     */
    String GET_GROUP_DOCTORS = "AppService/BQMedical/WebServiceForFirstaidApp.asmx/GetGroupDoctorList";

    /**
     * 获取SOS消息列表
     */
    String GET_SOS_INFO = "AppService/BQMedical/BqSosInfoService.asmx/GetSosMsgList";

    /**
     * 获取一键通列表信息
     */
    String GET_ONE_KEY_NOTIFICATION_LIST = "/AppService/BQMedical/BqSosInfoService.asmx/GetOneKeyNotificationList";

    /**
     * 获取最新SOS消息列表
     */
    String GET_SOSMSG_BEFORE = "/AppService/BQMedical/BqSosInfoService.asmx/GetLatestSosMsgList ";

    /**
     * 医护退出登录
     */
    String LOGOUT = "AppService/BQMedical/WebServiceForLog.asmx/DoctorLogout";

    /**
     * 临床动作
     */
    String MEDICAL_ACTION_FOR_APP = "AppService/BQMedical/WebServiceForFirstaidApp.asmx/MedicalActionforapp";

    /**
     * 解绑设备
     */
    String REMOVE_DEVICEBIND = "AppService/BQMedical/WebServiceForMonitorData.asmx/RemoveDeviceBind";

    /**
     * 获取急救信息
     */
    String EMERGENCY_LIST = "AppService/BQMedical/WebServiceForFirstaidApp.asmx/GetMedicalListForApp";

    /**
     * 获取转诊信息
     */
    String REFERRAL_NOTICE_LIST = "AppService/BQMedical/WebServiceForFirstaidApp.asmx/GetReferralNoticeListForApp";


    /**
     * 设置SOS消息屏蔽开关
     */
    String SET_IS_DISTURB = "AppService/BQMedical/BqSosInfoService.asmx/SetMsgNotice";

    /**
     * 验证手环
     */
    String VERIFY_CARD = "/AppService/BQMedical/WebServiceForFirstaidApp.asmx/VerifyCard";

    /**
     * 扫描手环绑定设备
     */
    String SCAN_DEVICE_VALIDATION = "/AppService/BQMedical/WebServiceForFirstaidApp.asmx/ScanDeviceValidation";

    /**
     * 获取基本信息
     */
    String GETBASEINFO_BYID = "/AppService/BQMedical/WebServiceForFirstaidApp.asmx/GetMedicalModelByID";

    /**
     * 获取创建地址
     */
    String GET_URL_BY_CREATE = "AppService/BQMedical/WebServiceForFirstaidApp.asmx/GetUrlByCreate";

    /**
     * 获取动态数据地址
     */
    String GET_DYNAMIC_DATA_URL = "/AppService/BQMedical/WebServiceForFirstaidApp.asmx/GetDynamicDataUrl";

    /**
     * 发送医生反馈信息
     */
    String FEEDBACK = "AppService/BQMedical/WebServiceForLog.asmx/SubmitFeedback";

    /**
     * 获取急救类型
     */
    String GET_TYPE_LIST = "AppService/BQMedical/WebServiceForFirstaidApp.asmx/GetTypeList";


    /**
     * 获取医生信息
     */
    String GET_DOC_INFO = "AppService/BQMedical/WebServiceForFirstaidApp.asmx/GetDocInfoByDocId";


    /**
     *进入急救详情时获取数据
     */
    String GET_USER_INFO_BY_TIME_RECORD= "AppService/BQMedical/WebServiceForFirstaidApp.asmx/GetUserInforByTimeRecord";

    /**
     *进入急救详情时获取数据
     */
    String GET_USER_INFORMATION= "AppService/BQMedical/WebServiceForFirstaidApp.asmx/GetUserInformation";

    /**
     * 修改医生密码
     */
    String MODIFY_DOC_PASSWORD = "AppService/BQMedical/WebServiceForLog.asmx/UpdateDocPass";

    /**
     * 修该医生资料
     */
    String UPDATE_DOC_INFO = "AppService/BQMedical/WebServiceForFirstaidApp.asmx/UpdateDocInfo";

    /**
     * 一键通列表信息
     */
    String ONE_KEY_NOTICE_LIST = "AppService/BQMedical/BqSosInfoService.asmx/GetOneKeyNotificationList";
}
