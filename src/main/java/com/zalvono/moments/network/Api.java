package com.zalvono.moments.network;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of the API Info table: the supported version range and the cgi path of a Web API.
 * Gson fills it from the server reply, and LoginInfoManager stores the table serialized.
 */
public class Api implements Serializable {
    /**
     * The table is stored serialized; changing this value makes tables stored earlier fail to read
     * back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The JSON keys are "min" and "max"; a missing key leaves 0.
     */
    @SerializedName("min")
    private int minVersion;
    @SerializedName("max")
    private int maxVersion;
    private String path;

    public Api(int minVersion, int maxVersion, String path) {
        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
        this.path = path;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public int getMaxVersion() {
        return maxVersion;
    }

    public String getPath() {
        return path;
    }
}
