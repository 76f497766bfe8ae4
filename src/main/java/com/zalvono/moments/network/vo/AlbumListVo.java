/*
 * Reply model whose data object carries the albums as an array under list, each parsed into
 * AlbumVo.
 */
package com.zalvono.moments.network.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AlbumListVo extends BaseDataVo<AlbumListVo.AlbumList> {

    public class AlbumList {
        @SerializedName("list")
        List<AlbumVo> list;

        public List<AlbumVo> getList() {
            return list;
        }
    }
}
