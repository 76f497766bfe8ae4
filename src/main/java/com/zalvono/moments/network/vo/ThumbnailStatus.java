/*
 * Gson model of thumbnail state for each size. The xl, m and sm values arrive as strings. Each int
 * getter converts its string through Common.getThumbStatusIntByStr on every call, while the Str
 * getters return the raw value. The unit id and cache key are passed through unchanged.
 */
package com.zalvono.moments.network.vo;

import com.google.gson.annotations.SerializedName;
import com.zalvono.moments.Common;

public class ThumbnailStatus {
    @SerializedName("xl")
    private String xl;

    @SerializedName("m")
    private String m;

    @SerializedName("sm")
    private String sm;

    @SerializedName("unit_id")
    private int unit_id;

    @SerializedName("cache_key")
    private String cache_key;

    /**
     * Converts through getXlStr, so the int and string views always agree.
     */
    public int getXl() {
        return Common.getThumbStatusIntByStr(getXlStr());
    }

    public String getXlStr() {
        return xl;
    }

    public int getM() {
        return Common.getThumbStatusIntByStr(getMStr());
    }

    public String getMStr() {
        return m;
    }

    public int getSm() {
        return Common.getThumbStatusIntByStr(getSmStr());
    }

    public String getSmStr() {
        return sm;
    }

    public String getCacheKey() {
        return cache_key;
    }

    public int getUnitId() {
        return unit_id;
    }
}
