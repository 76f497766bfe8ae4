/*
 * Response whose data holds only the "sharing_link" string, or null when that key is missing.
 */
package com.zalvono.moments.network.vo;

import com.google.gson.annotations.SerializedName;

public class SetSharedVo extends BaseDataVo<SetSharedVo.GeneralSetSharedVo> {
    public class GeneralSetSharedVo {
        @SerializedName("sharing_link")
        private String sharing_link;

        public String getSharing_link() {
            return sharing_link;
        }
    }
}
