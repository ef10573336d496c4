/*
 * Static helpers that open BaseWebActivity, passing the page address and title as intent extras.
 * The plain overloads add "moduleMainId", with -2 when none is given. The case-record and
 * time-node helpers take their values from an Emergency or notice entity. They build a query
 * string from those values plus stored user settings from SharedPreferencesHelper, and also pass
 * "meid", "canOperate" and "fromPage". FromPage supplies the page name used both in the URL and in
 * the extras.
 */
package com.galsadex.mworkstation.activity.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.entity.Emergency;
import com.galsadex.mworkstation.entity.NoticeListEntity;
import com.galsadex.mworkstation.utils.CommonUtil;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;
import com.galsadex.mworkstation.utils.ToastHint;

public class WebUtil {

    public static void startWebActivity(Context context,@NonNull String url, String title) {
        // -2 is the moduleMainId used when the caller has none.
        startWebActivity(context, url, title, -2);
    }

    public static void startWebActivity(Context context,@NonNull String url, String title, int moduleMainId) {
        context.startActivity(new Intent(context, BaseWebActivity.class)
                .putExtra("url", url).putExtra("title", title)
                .putExtra("moduleMainId", moduleMainId));
    }

    public static void startFirstaidCase(Context context,Emergency emergency,FromPage fromPage) {
        if (emergency != null) {
            // The long ID is narrowed to int, keeping only its low 32 bits. A null emergency opens
            // nothing and shows no hint.
            startFirstaidCase(context,emergency.getFirstaidCaseUrl(),(int) emergency.getID().longValue(),fromPage, emergency.getOperatorID(),
                    emergency.getCreateTime(), emergency.getEndTime(), emergency.getTempletName());
        }
    }

    public static void startFirstaidCase(Context context,NoticeListEntity.NoticeEntity noticeEntity) {
        if (noticeEntity != null) {
            // Notices always use FromPage.NOTIFY, so canOperate is always false for them.
            startFirstaidCase(context,noticeEntity.getFirstaidCaseUrl(), noticeEntity.getMEID(),FromPage.NOTIFY, noticeEntity.getOperatorID(),
                    noticeEntity.getCreateTime(), noticeEntity.getEndTime(), noticeEntity.getTempletName());
        }
    }

    /**
     * "?docid=" is appended directly, so baseUrl must not already carry a query string. The times
     * are encoded, the other values go in as given. A null value shows up as the text "null".
     */
    private static void startFirstaidCase(Context context, @NonNull String baseUrl, int meid, FromPage fromPage, int operatorID, String uploadBeginTime, String uploadEndTime, String templetName) {
        if (!TextUtils.isEmpty(baseUrl)) {
            String docid = SharedPreferencesHelper.getInstance().getDocid();
            // "yes" when the stored hospital id equals the operator ID as text: a stored "12" with
            // operatorID 12 gives "yes", while a stored "012" gives "no".
            String iscurrenthospital = SharedPreferencesHelper.getInstance().getHospitalId().equals(String.valueOf(operatorID)) ? "yes" : "no";
            String isWarkman = SharedPreferencesHelper.getInstance().isWarkman() ? "yes" : "no";
            StringBuilder urlBuilder = new StringBuilder(baseUrl).append("?docid=").append(docid)
                    .append("&meid=").append(meid).append("&iscurrenthospital=").append(iscurrenthospital)
                    .append("&isWarkman=").append(isWarkman).append("&frompage=").append(fromPage.getPageName())
                    .append("&OperatorID=").append(operatorID)
                    .append("&UploadBeginTime=").append(Uri.encode(uploadBeginTime))
                    .append("&UploadEndTime=").append(Uri.encode(uploadEndTime))
                    .append("&isPad=").append(CommonUtil.isPad(context) ? "yes" : "no");
            // The title is the template name followed by 病历. canOperate is true only for MAIN with
            // iscurrenthospital "yes"; HISTORY, for example, gives false whatever the hospital.
            context.startActivity(new Intent(context, BaseWebActivity.class).putExtra("url", urlBuilder.toString())
                    .putExtra("title", templetName + "病历")
                    .putExtra("meid", meid).putExtra("canOperate", FromPage.MAIN.getPageName().equals(fromPage.getPageName()) && "yes".equals(iscurrenthospital))
                    .putExtra("fromPage", fromPage.getPageName()));
        } else {
            // An empty or null baseUrl opens nothing and shows the url-empty hint.
            ToastHint.getInstance().showHint(R.string.url_empty_tip);
        }
    }

    public static void startTimeNode(Context context, Emergency emergency,FromPage fromPage) {
        if (emergency != null) {
            // The account name is sent as PatientName.
            startTimeNode(context,emergency.getTimeNodeUrl(), (int) emergency.getID().longValue(),fromPage, emergency.getOperatorID(), emergency.getCreateTime(),
                    emergency.getEndTime(), emergency.getAccountName());
        }
    }

    /**
     * Builds the same query as startFirstaidCase but without isPad, adds istimenode=yes and the
     * encoded PatientName, and uses a fixed title. As there, "?" is appended directly and docid
     * goes in unencoded.
     */
    private static void startTimeNode(Context context, @NonNull String baseUrl, int meid, FromPage fromPage, int operatorID, String uploadBeginTime, String uploadEndTime, String accountName) {
        if (!TextUtils.isEmpty(baseUrl)) {
            String docid = SharedPreferencesHelper.getInstance().getDocid();
            String iscurrenthospital = SharedPreferencesHelper.getInstance().getHospitalId().equals(String.valueOf(operatorID)) ? "yes" : "no";
            String isWarkman = SharedPreferencesHelper.getInstance().isWarkman() ? "yes" : "no";
            StringBuilder urlBuilder = new StringBuilder(baseUrl).append("?docid=").append(docid)
                    .append("&meid=").append(meid).append("&iscurrenthospital=").append(iscurrenthospital)
                    .append("&isWarkman=").append(isWarkman).append("&frompage=").append(fromPage.getPageName())
                    .append("&OperatorID=").append(operatorID)
                    .append("&UploadBeginTime=").append(Uri.encode(uploadBeginTime))
                    .append("&UploadEndTime=").append(Uri.encode(uploadEndTime))
                    .append("&istimenode=yes")
                    .append("&PatientName=")
                    .append(Uri.encode(accountName));
            context.startActivity(new Intent(context, BaseWebActivity.class).putExtra("url", urlBuilder.toString()).putExtra("title", "时间节点").putExtra("meid", meid)
                    .putExtra("canOperate", FromPage.MAIN.getPageName().equals(fromPage.getPageName()) && "yes".equals(iscurrenthospital))
                    .putExtra("fromPage", fromPage.getPageName()));
        } else {
            // An empty time-node address shows the no-data hint instead of opening anything.
            ToastHint.getInstance().showHint(R.string.time_no_data);
        }
    }

    /**
     * The page the screen is opened from. pageName is the text sent as frompage and as the
     * "fromPage" extra, and canOperate compares it by value.
     */
    public enum FromPage {
        MAIN("main"), HISTORY("history"), NOTIFY("notify");

        private String pageName;

        FromPage(String pageName) {
            this.pageName = pageName;
        }

        public String getPageName() {
            return pageName;
        }
    }
}
