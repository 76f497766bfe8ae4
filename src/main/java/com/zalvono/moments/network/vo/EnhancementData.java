/*
 * Gson model of a photo's enhancement state: a list of typed enhancements, each with a free-form
 * JSON parameter object and an applied flag, plus whether the thumbnail is ready.
 * findEnhancementByType picks one entry out of that list by its type string.
 */
package com.zalvono.moments.network.vo;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EnhancementData {
    public static final String TYPE_FILTER = "filter";
    public static final String TYPE_INCLINATION = "inclination";
    @SerializedName("enhancement_list")
    private List<Enhancement> enhancementList;
    @SerializedName("thumb_ready")
    private boolean thumbReady;

    public List<Enhancement> getEnhancementList() {
        return enhancementList;
    }

    public boolean isThumbReady() {
        return thumbReady;
    }

    /**
     * Linear scan that returns the first entry whose type equals the argument, or null when the
     * list or type is null or nothing matches. For a list of filter then inclination, asking for
     * inclination returns the second entry.
     */
    public Enhancement findEnhancementByType(String type) {
        if (enhancementList == null || type == null)
            return null;

        for (Enhancement enhancement : enhancementList) {
            if (type.equals(enhancement.getType())) {
                return enhancement;
            }
        }
        return null;
    }

    public class Enhancement {
        @SerializedName("type")
        private String type;
        /**
         * Kept as a raw JsonObject, so reading its keys is left to the caller.
         */
        @SerializedName("param")
        private JsonObject param;
        @SerializedName("applied")
        private boolean applied;


        public String getType() {
            return type;
        }

        public JsonObject getParam() {
            return param;
        }

        public boolean isApplied() {
            return applied;
        }


        /**
         * Changes only this parsed object; nothing here sends the change anywhere.
         */
        public void setApplied(boolean applied) {
            this.applied = applied;
        }
    }
}
