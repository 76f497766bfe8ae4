/*
 * Gson model of a category reduced to its string id under the key id.
 */
package com.zalvono.moments.network.vo;

import com.google.gson.annotations.SerializedName;

public class CategoryVo {
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}
