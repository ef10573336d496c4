package com.galsadex.mworkstation.config;

/**
 * 发送的SOSMSG MSGTYPE
 */
public interface SosMsgType {
    int SND_OFFSET = 10000;                 //发送数量的偏移量
    int TEXT_MSG = 101;                     //文本信息
    int PIC_MSG = 102;                      //图片信息
    int VOICE_MSG = 103;                    //语音信息
    int VIDEO_MSG = 104;                    //视频信息
    int BIND_DEVICE_MSG = 105;              //绑定手环信息
    int ADD_DOCS_MSG = 106;                 //添加组员信息
    int DEL_DOCS_MSG = 107;                 //删除组员信息
    int LEAVE_GROUP_MSG = 108;              //退出分组信息
    int WITHDRAW_MSG = 109;                 //撤回已发送信息
    int REFUSE_TRANSFORM_TREATMENT_MSG = 110;//拒绝诊断
    int RECORD_MSG = 113;                   //录音数据
    int REALTIME_MONITOR_MSG = 114;         //生命指征实时监测
    int REALTIME_MONITOR_END_MSG = 115;     //生命指征结束监测
    int START_VIDEO_MSG = 116;              //开始视屏通话
    int END_VIDEO_MSG = 117;                //结束视屏通话
    int EXTRA_TIP = 118;                    //备注@
    int AT_MSG = 119;                       //@
    int MSG_READ_NOTIFY = 120;              //信息已阅读
    int START_ONE_KEY_NOTICE = 121;         //一键通消息
    int DEALT_ONE_KEY_NOTICE = 122;         //处理一键通消息
    int LIKE_APOPLEXY = 123;                //关注
    int CONSULTATION_SIGN = 124;            //会诊签名
    int DATA_REVERT = 180;                  //数据复原标识


    /**
     * 紧急信息
     */
    int CREATE_EMERGENCY = 200;             //创建急救
    int MODIFY_INFO = 201;                  //基本信息修改
    int SCORE_MEASURE = 202;                //评分测量
    int VITAL_SIGN = 203;                   //生命体征
    int TREATMENT_MEASURE = 204;            //救护措施
    int TIME_NODE = 205;                    //事件时间
    int MEDICAL_RECORDS = 206;              //个人病例
    int END_EMERGENCY = 207;                //急救结束
    int START_TRANSFER = 208;               //开始转诊记录
    int CANCEL_TRANSFER = 209;              //取消转诊
    int START_CONSULTATION = 210;            //开始会诊记录
    int CANCEL_CONSULTATION = 211;           //取消会诊
    int ACCEPT_TRANSFORM_TREATMENT_MSG = 212;//接收转诊
    int START_TRANSFER_FOR_RECEIVER = 213; //开始转诊记录(接收者)
    int CANCEL_TRANSFER_FOR_RECEIVER = 214;//取消转诊（接收者）


    /**
     * 急救记录修改
     */
    int CASE_COMMON_MODIFY = 300;           //急救记录其他按钮评分测量等
}
