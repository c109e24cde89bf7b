package com.dallavan.kayou.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A stable id for this device and install (sent with face verification).
 */
public class DeviceIdHelper {

    private static final String PREFS = "device_id";
    private static final String KEY = "id";

    private DeviceIdHelper() {
    }

    /**
     * The system's ANDROID_ID; where there is none, a random id made once and kept in the app's
     * preferences. Never empty.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        id = sp.getString(KEY, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY, id).apply();
        }
        return id;
    }
}
