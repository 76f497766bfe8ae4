package com.zalvono.moments.network.vo;

import com.google.gson.annotations.SerializedName;

/**
 * A user or group that an album is shared with; type is "user" or "group".
 */
public class ShareRoleVo {
    /**
     * A missing type or name leaves that field null.
     */
    @SerializedName("type")
    private String type;
    @SerializedName("name")
    private String name;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
