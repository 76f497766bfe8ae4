/*
 * Response whose data holds one flag from the "unread" key, false when absent.
 */
package com.zalvono.moments.network.vo;

import com.google.gson.annotations.SerializedName;

public class UnreadVo extends BaseDataVo<UnreadVo.UnreadData> {

    public class UnreadData {
        @SerializedName("unread")
        public boolean isUnread;
    }
}
