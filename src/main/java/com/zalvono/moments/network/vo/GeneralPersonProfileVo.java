/*
 * Gson model of a user profile: e-mail, nick name, photo, time zone, preferred language, title and
 * user name, all as strings. These JSON keys are camelCase, as the annotations show, so the fields
 * can be renamed as long as the annotation values stay.
 */
package com.zalvono.moments.network.vo;

import com.google.gson.annotations.SerializedName;

public class GeneralPersonProfileVo {
    @SerializedName("email")
    private String email;
    @SerializedName("nickName")
    private String nickName;
    @SerializedName("photo")
    private String photo;
    @SerializedName("timezone")
    private String timezone;
    @SerializedName("preferredLanguage")
    private String preferredLanguage;
    @SerializedName("title")
    private String title;
    @SerializedName("userName")
    private String userName;

    public String getEmail() {
        return email;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhoto() {
        return photo;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getPreferredLanguage() {
        return preferredLanguage;
    }

    public String getTitle() {
        return title;
    }

    public String getUserName() {
        return userName;
    }
}
