/*
 * Helpers for request parameters and device type. addDtParams reads the emergency-time flag, the
 * doctor id and the arrival type from SharedPreferencesHelper, looks up the doctor's saved create
 * types, and splits the matching item's BqId text with getBqIdArrayFromStr before writing it into
 * the map.
 */
package com.galsadex.mworkstation.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.galsadex.mworkstation.database.manager.CreateTypeItemManager;
import com.galsadex.mworkstation.entity.CreateTypeItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommonUtil {

    /**
     * 开启急救时间时，给请求参数加上该模板（moduleId）保存的BqId：dt="[a, b]"，选了来院方式时再加dtType
     * （与页面地址上的dt、type同一规则；多条同模板时以最后一条为准）
     */
    public static HashMap<String, String> addDtParams(HashMap<String, String> params, int moduleId) {
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance();
        if (helper.isStartEmergencyTime()) {
            // getDocid returns null when nobody is logged in, and that value is passed straight to
            // the query.
            List<CreateTypeItemEntity> createTypes = CreateTypeItemManager.queryAllCreateType(helper.getDocid());
            for (CreateTypeItemEntity item : createTypes) {
                if (item.getModuleid() == moduleId && !TextUtils.isEmpty(item.getBqId())) {
                    List<String> ids = new ArrayList<>();
                    // Empty pieces from adjacent separators are dropped here, so "12，34;;56"
                    // becomes [12, 34, 56] and dt becomes "[12, 34, 56]".
                    for (String id : getBqIdArrayFromStr(item.getBqId())) {
                        if (!TextUtils.isEmpty(id)) {
                            ids.add(id);
                        }
                    }
                    // Each matching item overwrites dt, which is why the last one wins. The map is
                    // changed in place and also returned.
                    params.put("dt", ids.toString());
                    if (helper.getComeHospitalTypeInt() != -1) {
                        params.put("dtType", String.valueOf(helper.getComeHospitalTypeInt()));
                    }
                }
            }
        }
        return params;
    }

    /**
     * 拆开填写的多个BqId（逗号、分号或空白分隔，中英文标点都可），各项去掉首尾空白，可能有空项
     */
    public static String[] getBqIdArrayFromStr(String bqIds) {
        if (bqIds == null) {
            return new String[0];
        }
        // The pattern matches one character at a time, so two separators in a row give an empty
        // item, while split itself drops trailing empty items.
        String[] ids = bqIds.split("[,，;；\\s]");
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ids[i].trim();
        }
        return ids;
    }

    /**
     * 大屏（large及以上）为平板
     */
    public static boolean isPad(Context context) {
        // The size bits are masked out and compared, so both large and xlarge screens count as a
        // pad.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
