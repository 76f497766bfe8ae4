/*
 * Builds a JSON object holding the device's Android release, SDK level, manufacturer and model.
 */
package com.zalvono.sylib.ui3.feedback;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtil {
    public static JSONObject getDeviceInfo() {

        JSONObject dataDeviceInfo = new JSONObject();
        try {
            dataDeviceInfo.put("RELEASE", android.os.Build.VERSION.RELEASE);
            dataDeviceInfo.put("SDK_INT", android.os.Build.VERSION.SDK_INT);
            dataDeviceInfo.put("MANUFACTURER", android.os.Build.MANUFACTURER);
            dataDeviceInfo.put("MODEL", android.os.Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataDeviceInfo;
    }
}
