package com.zalvono.moments.network.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Search suggestion response, with the suggestions in data.list.
 */
public class SearchSuggestionVo extends BaseDataVo<SearchSuggestionVo.GeneralSearchSuggestionVo> {
    public static class GeneralSearchSuggestionVo {
        /**
         * Left null when the reply carries no list.
         */
        @SerializedName("list")
        private List<SuggestionVo> list;

        public List<SuggestionVo> getList() {
            return list;
        }
    }

    /**
     * One suggestion; type is "keyword", "person", "concept", "general_tag", "album", "live" or "360".
     */
    public static class SuggestionVo {
        /**
         * Kept as sent; a type outside the listed ones is still read.
         */
        @SerializedName("type")
        private String type;
        /**
         * A missing id reads as 0, a missing name as null.
         */
        @SerializedName("id")
        private int id;
        @SerializedName("name")
        private String name;

        public String getType() {
            return type;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
