/*
 * Shows one person's profile through data binding. The constructor reads a PersonProfileItem
 * stored as a Serializable under person_profile, and each getter returns one of its fields, or an
 * empty string when no item was found.
 */
package com.zalvono.moments.viewmodel;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.BindingAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.model.item.PersonProfileItem;
import com.zalvono.moments.mvvm.viewmodel.ViewModel;

public class PersonProfileVM extends ViewModel {
    private Bundle mBundle;
    private PersonProfileItem mPersonProfileItem;

    public PersonProfileVM(@Nullable State instanceState, Context context, Bundle bundle) {
        super(instanceState, context);
        mBundle = bundle;

        // A missing key yields null, which every getter below handles.
        mPersonProfileItem = (PersonProfileItem) mBundle.getSerializable("person_profile");
    }

    @BindingAdapter({"imageUrl"})
    public static void loadImage(SimpleDraweeView imageView, String url){
        // Null and empty URLs both reach the view as an empty string.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageURI("");
        } else {
            imageView.setImageURI(url);
        }
    }

    @Bindable
    public boolean isShowAvatarInitail() {
        // The initial replaces the photo whenever the URL is empty, including when no profile
        // loaded.
        return TextUtils.isEmpty(getPersonProfilePhotoUrl());
    }

    @Bindable
    public String getAvatarInitail() {
        if (mPersonProfileItem == null) {
            return "";
        }
        return mPersonProfileItem.getAvatarInitial();
    }

    @Bindable
    public String getPersonProfilePhotoUrl() {
        if (mPersonProfileItem == null) {
            return "";
        }
        return mPersonProfileItem.getPhotoUrl();
    }

    @Bindable
    public String getNickName() {
        if (mPersonProfileItem == null) {
            return "";
        }
        // The nickname is preferred when set; otherwise the username is shown.
        if (!TextUtils.isEmpty(mPersonProfileItem.getNickName()))
            return mPersonProfileItem.getNickName();
        else
            return mPersonProfileItem.getUserName();
    }

    @Bindable
    public String getEmail() {
        if (mPersonProfileItem == null) {
            return "";
        }
        return mPersonProfileItem.getEmail();
    }

    @Bindable
    public String getTitle() {
        if (mPersonProfileItem == null) {
            return "";
        }
        return mPersonProfileItem.getTitle();
    }
}
