/*
 * Reply model whose data holds the image groups as an array under list, each parsed into
 * GeneralImageGroupVo; the list is null when the key is absent.
 */
package com.zalvono.moments.network.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ImageGroupListVo extends BaseDataVo<ImageGroupListVo.ImageGroupList> {
    public class ImageGroupList {
        @SerializedName("list")
        List<GeneralImageGroupVo> list;

        public List<GeneralImageGroupVo> getList() {
            return list;
        }
    }
}
