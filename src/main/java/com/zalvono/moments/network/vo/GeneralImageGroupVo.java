/*
 * Gson model of one group of images, used both as the data of BrowsePersonSetVo and as the entries
 * of ImageGroupListVo. Besides id, name, item count, a show flag and a cover value, it carries
 * place fields: a country name and id and two lower region levels. The optional additional block
 * holds thumbnail status. The block comment after the class shows a JSON object of the shape it
 * reads; keys with no matching field, such as latitude and longitude, are skipped by Gson.
 */
package com.zalvono.moments.network.vo;

import com.google.gson.annotations.SerializedName;

public class GeneralImageGroupVo {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("item_count")
    private int itemCount;
    @SerializedName("show")
    private boolean show;
    @SerializedName("cover")
    private int cover;
    @SerializedName("country")
    private String country;
    @SerializedName("country_id")
    private String countryId;
    /**
     * Null when the reply has no additional object.
     */
    @SerializedName("additional")
    private ImageGroupAdditional additional;

    /**
     * Despite the Locale suffix, these hold the raw strings sent under first_level and
     * second_level.
     */
    @SerializedName("first_level")
    private String firstLevelLocale;
    @SerializedName("second_level")
    private String secondLevelLocale;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getItemCount() {
        return itemCount;
    }

    public boolean isShow() {
        return show;
    }

    public int getCover() {
        return cover;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryId() {
        return countryId;
    }

    public ImageGroupAdditional getAdditional() {
        return additional;
    }

    public String getFirstLevelLocale() {
        return firstLevelLocale;
    }

    public String getSecondLevelLocale() {
        return secondLevelLocale;
    }
}

/*
"id": "9999",
                    "item_count": "269",
                    "name": "\u672a\u547c\u53eb",
                    "show": "1"

                    , "cover": "13920",
                    "country": "\u4e2d\u83ef\u6c11\u570b",
                    "country_id": "TW",
                    "additional": {
                        "thumbnail": {
                            "unit_id": 0,
                            "cache_key": "131947154",
                            "ready": true
                        }
                    },
                    "first_level": "\u81fa\u7063\u7701",
                    "second_level": "\u82b1\u84ee\u7e23",
                    "latitude": 23.666666666667,
                    "longitude": 121.5
 */
