/*
 * Reply to album creation: data wraps the new album under album, read whole or by id.
 */
package com.zalvono.moments.network.vo;

import com.google.gson.annotations.SerializedName;

public class CreateAlbumVo extends BaseDataVo<CreateAlbumVo.dataVo> {
    public class dataVo {
        @SerializedName("album")
        private AlbumVo album;

        /**
         * Requires the album key to be present; a null album throws here.
         */
        public int getId() {
            return album.getId();
        }
        public AlbumVo getAlbumVo(){
            return album;
        }
    }
}
