/*
 * Reply giving only the server's current diff version and its version time. Both getters return 0
 * when the data object is missing, so callers never need a null check.
 */
package com.zalvono.moments.network.vo;

import com.google.gson.annotations.SerializedName;

public class DiffVerVo extends BaseVo {
    @SerializedName("data")
    private Data data;

    public long getDiffVersion() {
        if (data == null)
            return 0;
        return data.diffVersion;
    }

    public long getVersionTime() {
        if (data == null)
            return 0;
        return data.versionTime;
    }

    /**
     * Private holder reached only through the outer getters.
     */
    private class Data {
        @SerializedName("diff_version")
        private long diffVersion;
        @SerializedName("version_time")
        private long versionTime;
    }
}
