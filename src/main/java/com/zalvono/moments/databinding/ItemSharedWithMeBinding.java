/*
 * Declares the eight view fields of a shared-album row for the item_shared_with_me layout,
 * together with an AlbumItemVM variable. The fields are album name, share date, item count,
 * container layout, avatar initial, avatar image, avatar click area and thumbnail. The constructor
 * passes the local field count to ViewDataBinding and stores each view once in a final field. Each
 * inflate and bind overload resolves through ViewDataBinding with R.layout.item_shared_with_me,
 * and the overloads without a component use DataBindingUtil's default.
 */
package com.zalvono.moments.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.R;
import com.zalvono.moments.viewmodel.item.AlbumItemVM;

public abstract class ItemSharedWithMeBinding extends ViewDataBinding {
    @NonNull
    public final TextView albumName;

    @NonNull
    public final TextView albumShareDate;

    @NonNull
    public final TextView albumShareItemsCount;

    @NonNull
    public final RelativeLayout albumShareLayout;

    @NonNull
    public final TextView avatarInitial;

    @NonNull
    public final SimpleDraweeView personAvatar;

    @NonNull
    public final FrameLayout personAvatarClickArea;

    @NonNull
    public final SimpleDraweeView thumbImage;

    /**
     * Protected so the subclass can store it in setViewModel; getViewModel returns it unchanged,
     * and it is null before any view model is set.
     */
    @Bindable
    protected AlbumItemVM mViewModel;

    protected ItemSharedWithMeBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                      TextView albumName, TextView albumShareDate,
                                      TextView albumShareItemsCount, RelativeLayout albumShareLayout,
                                      TextView avatarInitial, SimpleDraweeView personAvatar,
                                      FrameLayout personAvatarClickArea, SimpleDraweeView thumbImage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.albumName = albumName;
        this.albumShareDate = albumShareDate;
        this.albumShareItemsCount = albumShareItemsCount;
        this.albumShareLayout = albumShareLayout;
        this.avatarInitial = avatarInitial;
        this.personAvatar = personAvatar;
        this.personAvatarClickArea = personAvatarClickArea;
        this.thumbImage = thumbImage;
    }

    /**
     * Implemented by the subclass that the library builds for this layout.
     */
    public abstract void setViewModel(@Nullable AlbumItemVM viewModel);

    @Nullable
    public AlbumItemVM getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static ItemSharedWithMeBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses DataBindingUtil's default component, the normal entry point when no custom
        // component is in use.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemSharedWithMeBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup root, boolean attachToRoot,
                                                  @Nullable Object component) {
        // attachToRoot decides whether the row is added to root at once or root only supplies
        // layout parameters.
        return ViewDataBinding.<ItemSharedWithMeBinding>inflateInternal(inflater, R.layout.item_shared_with_me, root, attachToRoot, component);
    }

    @NonNull
    public static ItemSharedWithMeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemSharedWithMeBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable Object component) {
        // No parent is given, so the returned row has no container layout parameters until it is
        // added somewhere.
        return ViewDataBinding.<ItemSharedWithMeBinding>inflateInternal(inflater, R.layout.item_shared_with_me, null, false, component);
    }

    @NonNull
    public static ItemSharedWithMeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemSharedWithMeBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds a view already inflated from item_shared_with_me; the layout id lets the library
        // pick the class, and the cast returns this type.
        return (ItemSharedWithMeBinding)bind(component, view, R.layout.item_shared_with_me);
    }
}
