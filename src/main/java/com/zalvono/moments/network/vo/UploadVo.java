/*
 * Upload response with the returned id and a unit id; unitId stays -1 when the server sends no
 * unit_id, while id falls back to 0.
 */
package com.zalvono.moments.network.vo;

import com.google.gson.annotations.SerializedName;

public class UploadVo extends BaseDataVo<UploadVo.UploadId> {
    public static class UploadId {
        @SerializedName("id")
        int id;

        @SerializedName("unit_id")
        int unitId = -1;

        public int getId() {
            return id;
        }

        public int getUnitId() {
            return unitId;
        }
    }
}
