/*
 * Common envelope of server replies: a success flag and, on failure, an error object with a
 * numeric code.
 */
package com.zalvono.moments.network.vo;

import com.google.gson.annotations.SerializedName;

public class BaseVo {
    @SerializedName("success")
    private boolean success;

    @SerializedName("error")
    private ErrorCodeVo error;

    /**
     * False when the key is missing, since Gson leaves the primitive at its default.
     */
    public boolean getSuccess() {
        return success;
    }

    /**
     * Null when the reply carries no error object.
     */
    public ErrorCodeVo getError() {
        return error;
    }

    public static class ErrorCodeVo {
        @SerializedName("code")
        private int code;

        public int getCode() {
            return code;
        }
    }
}
