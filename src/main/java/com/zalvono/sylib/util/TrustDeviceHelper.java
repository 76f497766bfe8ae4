/*
 * Stores device ids per base URL and account pair, kept in an in-memory map that mirrors a private
 * SharedPreferences file. One shared instance loads every stored entry into the map when created;
 * add, remove, putAll and clearAll then change the map and the file together. getDeviceId reads
 * only the map, while listAll reads the file directly.
 */
package com.zalvono.sylib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class TrustDeviceHelper {

    private static final String PREFERENCE_TRUST_DEVICE = "trustDevice";
    private Context mContext;
    private static TrustDeviceHelper mInstance;
    private HashMap<String, String> deviceMap = new HashMap<>();

    /**
     * The instance keeps the application context from whichever caller arrives first; later
     * context arguments are ignored.
     */
    public static TrustDeviceHelper getInstance(Context context) {
        if (mInstance == null) {
            synchronized (TrustDeviceHelper.class) {
                if (mInstance == null) {
                    mInstance = new TrustDeviceHelper(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    public SharedPreferences getSharedPreferences(){
        return mContext.getSharedPreferences(PREFERENCE_TRUST_DEVICE, Context.MODE_PRIVATE);
    }

    private TrustDeviceHelper(Context context) {
        mContext = context;
        // Each stored value is turned into a string with toString, whatever type it was saved as.
        Map<String, ?> all = getSharedPreferences().getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            deviceMap.put(entry.getKey(), entry.getValue().toString());
        }
    }

    public void addDeviceId(String baseUrl, String account, String deviceId) {
        // Key is baseUrl and account joined by '&', e.g. "srv" and "bob" give "srv&bob".
        String key = getkeyHash(baseUrl, account);
        // A null or empty id is ignored, leaving any existing entry untouched.
        if (TextUtils.isEmpty(deviceId)) return;

        deviceMap.put(key, deviceId);
        getSharedPreferences().edit().putString(String.valueOf(key), deviceId).apply();
    }

    public void removeDeviceId(String baseUrl, String account) {
        String key = getkeyHash(baseUrl, account);
        deviceMap.remove(key);
        getSharedPreferences().edit().remove(key).apply();
    }

    public String getDeviceId(String baseUrl, String account) {
        String key = getkeyHash(baseUrl, account);
        return deviceMap.get(key);
    }

    /**
     * Built from the preferences file, not from the in-memory map, and returned as a new map.
     */
    public Map<String, String> listAll() {
        SharedPreferences preferences = getSharedPreferences();
        Map<String, String> all = new HashMap<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            all.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return all;
    }

    /**
     * With clearAndPut, both the map and the file are emptied first. Entries with an empty key or
     * value are skipped, and all writes go through one editor applied once.
     */
    public void putAll(Map<String, String> data, boolean clearAndPut) {
        SharedPreferences preferences = getSharedPreferences();
        if (clearAndPut) {
            deviceMap.clear();
            preferences.edit().clear().apply();
        }

        SharedPreferences.Editor edit = preferences.edit();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) continue;
            edit.putString(entry.getKey(), entry.getValue());
            deviceMap.put(entry.getKey(), entry.getValue());
        }
        edit.apply();
    }

    private String getkeyHash(String baseUrl, String account) {
        return baseUrl + '&' + account;
    }

    public void clearAll() {
        deviceMap.clear();
        getSharedPreferences().edit().clear().apply();
    }
}
