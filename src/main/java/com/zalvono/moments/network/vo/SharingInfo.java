/*
 * Gson model of sharing details. It holds the operation names, the role list, a type string, the
 * sharing link and a person profile under "profile", each returned as parsed and null when its key
 * is absent.
 */
package com.zalvono.moments.network.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SharingInfo {

    @SerializedName("operation")
    private List<String> operation;

    @SerializedName("role")
    private List<ShareRoleVo> role;

    @SerializedName("type")
    private String type;

    @SerializedName("sharing_link")
    private String sharing_link;

    @SerializedName("profile")
    private GeneralPersonProfileVo profileVo;

    public List<String> getOperation() {
        return operation;
    }

    public List<ShareRoleVo> getRole() {
        return role;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the value of the "sharing_link" key.
     */
    public String getSharinglink() {
        return sharing_link;
    }

    public GeneralPersonProfileVo getProfileVo() { return profileVo; }
}
