/*
 * Reply to a copy request: data lists the integer ids that succeeded under success_list and those
 * that failed under error_list, as public fields.
 */
package com.zalvono.moments.network.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CopyToVo extends BaseDataVo<CopyToVo.CopyToData> {
    public class CopyToData {
        @SerializedName("success_list")
        public List<Integer> succeedIdList;

        @SerializedName("error_list")
        public List<Integer> failureIdList;
    }
}
