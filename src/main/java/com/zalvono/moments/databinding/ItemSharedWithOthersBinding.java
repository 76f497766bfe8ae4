/*
 * Declares typed view handles for the shared-with-others album row, plus factory methods that
 * inflate or attach layout item_shared_with_others and return it as this type. The concrete
 * subclass supplies the view references through this constructor and implements setViewModel. The
 * fields are final, so they stay fixed for the life of the binding. The non-deprecated factories
 * pass DataBindingUtil's default component to the deprecated overloads that take one explicitly.
 */
package com.zalvono.moments.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalvono.moments.viewmodel.item.AlbumItemVM;

public abstract class ItemSharedWithOthersBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.ImageView albumMore;
    @NonNull
    public final android.view.View albumMoreClickArea;
    @NonNull
    public final android.widget.TextView albumName;
    @NonNull
    public final android.widget.TextView albumShareDate;
    @NonNull
    public final android.widget.TextView albumShareItemsCount;
    @NonNull
    public final android.widget.LinearLayout albumShareLayout;
    @NonNull
    public final android.widget.TextView albumShareTo;
    @NonNull
    public final com.facebook.drawee.view.SimpleDraweeView thumbImage;
    /**
     * Set by the subclass in setViewModel. getViewModel returns it and may yield null.
     */
    @Bindable
    protected AlbumItemVM mViewModel;

    /**
     * _localFieldCount is the number of observable slots the base class tracks, and the subclass
     * passes 1.
     */
    protected ItemSharedWithOthersBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView albumMore
        , android.view.View albumMoreClickArea
        , android.widget.TextView albumName
        , android.widget.TextView albumShareDate
        , android.widget.TextView albumShareItemsCount
        , android.widget.LinearLayout albumShareLayout
        , android.widget.TextView albumShareTo
        , com.facebook.drawee.view.SimpleDraweeView thumbImage
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.albumMore = albumMore;
        this.albumMoreClickArea = albumMoreClickArea;
        this.albumName = albumName;
        this.albumShareDate = albumShareDate;
        this.albumShareItemsCount = albumShareItemsCount;
        this.albumShareLayout = albumShareLayout;
        this.albumShareTo = albumShareTo;
        this.thumbImage = thumbImage;
    }
    /**
     * The subclass registers the model for change notifications, stores it in mViewModel and
     * schedules a rebind.
     */
    public abstract void setViewModel(@Nullable AlbumItemVM viewModel);
    @Nullable
    public AlbumItemVM getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static ItemSharedWithOthersBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ItemSharedWithOthersBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // Inflates this type's fixed layout id and casts the resulting binding to this type.
        return (ItemSharedWithOthersBinding)ViewDataBinding.inflateInternal(inflater, com.zalvono.moments.R.layout.item_shared_with_others, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemSharedWithOthersBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ItemSharedWithOthersBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // With a null parent and attachToRoot false, the row is inflated detached and without
        // parent layout params.
        return (ItemSharedWithOthersBinding)ViewDataBinding.inflateInternal(inflater, com.zalvono.moments.R.layout.item_shared_with_others, null, false, bindingComponent);
    }
    @NonNull
    public static ItemSharedWithOthersBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ItemSharedWithOthersBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Wraps a view already inflated from this layout instead of inflating a new one.
        return (ItemSharedWithOthersBinding)bind(bindingComponent, view, com.zalvono.moments.R.layout.item_shared_with_others);
    }
}
