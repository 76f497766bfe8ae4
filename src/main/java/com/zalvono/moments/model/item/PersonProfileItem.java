/*
 * Keeps a user's profile fields copied from a GeneralPersonProfileVo, with Gson names on each
 * field and Serializable so the profile can be stored or handed on. It builds the avatar photo URL
 * from the current connection settings and picks a one-letter initial for when no photo is shown.
 */
package com.zalvono.moments.model.item;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.network.vo.GeneralPersonProfileVo;

import java.io.Serializable;

public class PersonProfileItem implements Serializable{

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

    public PersonProfileItem(GeneralPersonProfileVo profileVo) {
        email = profileVo.getEmail();
        nickName = profileVo.getNickName();
        photo = profileVo.getPhoto();
        timezone = profileVo.getTimezone();
        preferredLanguage = profileVo.getPreferredLanguage();
        title = profileVo.getTitle();
        userName = profileVo.getUserName();
    }

    public String getPhotoUrl() {
        // An empty or null photo gives an empty string rather than a URL with only a session id.
        if (TextUtils.isEmpty(photo)) return "";

        // Prefix and session id are read at call time, so the URL follows the current connection;
        // the result is the prefix, the photo path, then "&_sid=" and the session id.
        String urlPrefix = ConnectionManager.getInstance().getUrlPrefix();
        String sessionId = ConnectionManager.getInstance().getSessionId();
        return urlPrefix + photo + "&_sid=" + sessionId;
    }

    public String getAvatarInitial() {
        // Uses the first character of nickName, then of userName, in upper case; "alice" with no
        // nickname gives "A", and neither name gives an empty string.
        if (!TextUtils.isEmpty(nickName)) {
            return nickName.substring(0, 1).toUpperCase();
        }
        else if (!TextUtils.isEmpty(userName)) {
            return userName.substring(0, 1).toUpperCase();
        }
        return "";
    }
}
