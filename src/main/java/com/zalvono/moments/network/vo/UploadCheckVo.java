/*
 * Response listing, per item, an item id and whether the upload check marked it new.
 */
package com.zalvono.moments.network.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UploadCheckVo extends BaseDataVo<UploadCheckVo.UploadCheckList> {

    public static class UploadCheckList {

        @SerializedName("list")
        List<BaseUploadCheckVo> list;

        public List<BaseUploadCheckVo> getList() {
            return list;
        }
    }

    public static class BaseUploadCheckVo {
        @SerializedName("id_item")
        int itemId;

        @SerializedName("new")
        boolean isNew;

        public boolean isNew() {
            return isNew;
        }

        public int getItemId() {
            return itemId;
        }

        /**
         * Builds an entry with isNew true and itemId left at 0; nothing in it comes from the
         * server.
         */
        public static BaseUploadCheckVo getNotExistDummyObj() {
            BaseUploadCheckVo obj = new BaseUploadCheckVo();
            obj.isNew = true;
            return obj;
        }
    }
}
