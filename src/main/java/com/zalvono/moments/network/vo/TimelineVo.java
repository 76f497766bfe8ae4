package com.zalvono.moments.network.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Item list response, with the items in data.list. The offset, category and id are not sent by the
 * server; the caller sets them to tell which page of which album the list is.
 */
public class TimelineVo extends BaseDataVo<TimelineVo.TimelineList> {
    public static class TimelineList {
        /**
         * Package-private, so code in this package can set it directly.
         */
        @SerializedName("list")
        List<ImageVo> list;
        /**
         * Transient, so Gson neither reads nor writes these three; they stay 0 until the caller
         * sets them after parsing.
         */
        private transient int offset;
        private transient int category;
        private transient int id;

        public TimelineList(List<ImageVo> list) {
            this.list = list;
        }

        public List<ImageVo> getList() {
            return list;
        }

        public int getOffset() {
            return offset;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public int getCategory() {
            return category;
        }

        public void setCategory(int category) {
            this.category = category;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
