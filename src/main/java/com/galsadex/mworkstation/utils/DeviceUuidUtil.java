/*
 * Produces a device id that never changes once made. The first call derives a name-based UUID from
 * ANDROID_ID, or a random UUID when that id is empty or equals the known bad value, and stores it
 * in its own preferences file. Later calls return the stored string.
 */
package com.galsadex.mworkstation.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * 设备唯一标识：由ANDROID_ID得出，取不到时随机生成，第一次得到后保存，以后不变
 */
public class DeviceUuidUtil {

    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    /**
     * 部分设备共用的错误ANDROID_ID
     */
    private static final String BAD_ANDROID_ID = "9774d56d682e549c";

    private final Context mContext;

    public DeviceUuidUtil(Context context) {
        mContext = context;
    }

    public String getDeviceUuid() {
        // Locking on the class rather than the instance keeps two instances from both finding no
        // id and saving different random values.
        synchronized (DeviceUuidUtil.class) {
            SharedPreferences prefs = mContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            String id = prefs.getString(PREFS_DEVICE_ID, null);
            if (id == null) {
                String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                UUID uuid;
                if (!TextUtils.isEmpty(androidId) && !BAD_ANDROID_ID.equals(androidId)) {
                    // nameUUIDFromBytes is deterministic, so the same ANDROID_ID gives the same id
                    // again after the preferences file is cleared.
                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8")));
                } else {
                    uuid = UUID.randomUUID();
                }
                id = uuid.toString();
                // apply() writes to disk later but updates the in-memory preferences at once, so
                // the next call inside the lock already sees the id.
                prefs.edit().putString(PREFS_DEVICE_ID, id).apply();
            }
            return id;
        }
    }
}
