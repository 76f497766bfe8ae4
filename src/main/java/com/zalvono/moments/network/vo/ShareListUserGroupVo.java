/*
 * Response whose data wraps a single "list" of ShareRoleVo entries; getList returns it as parsed,
 * or null if the key is absent.
 */
package com.zalvono.moments.network.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShareListUserGroupVo extends BaseDataVo<ShareListUserGroupVo.GeneralShareListUserGroupVo> {
    public class GeneralShareListUserGroupVo {
        @SerializedName("list")
        private List<ShareRoleVo> list;

        public List<ShareRoleVo> getList() {
            return list;
        }
    }
}
