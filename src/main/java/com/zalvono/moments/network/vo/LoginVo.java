/*
 * Gson model of a login response. Its data block carries sid, did and is_portal_port, and the
 * outer methods read them with a null check on data.
 */
package com.zalvono.moments.network.vo;

import com.google.gson.annotations.SerializedName;

public class LoginVo extends BaseDataVo<LoginVo.LoginInfo> {

    public static class LoginInfo {

        @SerializedName("did")
        private String did;

        @SerializedName("sid")
        private String sid;

        @SerializedName("is_portal_port")
        private boolean is_portal_port;

        public boolean isPortalPort() {
            return is_portal_port;
        }

        public String getSID() {
            return sid;
        }

        public String getDID() {return did; }
    }

    /**
     * Returns false when the response has no data block.
     */
    public boolean isPortalPort() {
        if(data != null) {
            return data.isPortalPort();
        }
        return false;
    }

    /**
     * Returns null when there is no data block; the sid is only reachable through data.
     */
    public String getDID() {
        if (data == null) return null;
        return data.getDID();
    }
}
