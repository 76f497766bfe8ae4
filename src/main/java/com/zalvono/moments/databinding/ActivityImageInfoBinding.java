/*
 * Declares the view fields and view-model slot for the image-details layout
 * R.layout.activity_image_info, with static factories that inflate that layout or bind an already
 * inflated view of it. A subclass such as ActivityImageInfoBindingImpl fills the final view fields
 * through the constructor and implements setViewModel to push ImageInfoVM values into them.
 */
package com.zalvono.moments.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.cunoraz.tagview.TagView;
import com.zalvono.moments.R;
import com.zalvono.moments.viewmodel.ImageInfoVM;

public abstract class ActivityImageInfoBinding extends ViewDataBinding {

    @Bindable
    protected ImageInfoVM mViewModel;
    public final CoordinatorLayout coordinatorLayout;
    public final FrameLayout mapContainer;
    public final NestedScrollView nestedScrollView;
    public final RecyclerView peopleRecycler;
    public final TagView tagGroup;
    public final Toolbar toolbar;
    public final TextView tvDate;
    public final TextView tvDescription;
    public final TextView tvExif;
    public final TextView tvExifDevice;
    public final TextView tvFilemeta;
    public final TextView tvFilename;
    public final TextView tvGps;
    public final TextView tvLandmark;
    public final TextView tvTime;
    /**
     * Receives each view already located by the subclass; localFieldCount sizes the base class's
     * table of observed objects.
     */
    protected ActivityImageInfoBinding(Object bindingComponent, View root, int localFieldCount
        , CoordinatorLayout coordinatorLayout
        , FrameLayout mapContainer
        , NestedScrollView nestedScrollView
        , RecyclerView peopleRecycler
        , TagView tagGroup
        , Toolbar toolbar
        , TextView tvDate
        , TextView tvDescription
        , TextView tvExif
        , TextView tvExifDevice
        , TextView tvFilemeta
        , TextView tvFilename
        , TextView tvGps
        , TextView tvLandmark
        , TextView tvTime
    ) {
        super(bindingComponent, root, localFieldCount);
        this.coordinatorLayout = coordinatorLayout;
        this.mapContainer = mapContainer;
        this.nestedScrollView = nestedScrollView;
        this.peopleRecycler = peopleRecycler;
        this.tagGroup = tagGroup;
        this.toolbar = toolbar;
        this.tvDate = tvDate;
        this.tvDescription = tvDescription;
        this.tvExif = tvExif;
        this.tvExifDevice = tvExifDevice;
        this.tvFilemeta = tvFilemeta;
        this.tvFilename = tvFilename;
        this.tvGps = tvGps;
        this.tvLandmark = tvLandmark;
        this.tvTime = tvTime;
    }
    /**
     * Implemented by the subclass to store, observe and rebind the given view model; null is
     * allowed.
     */
    public abstract void setViewModel(@Nullable ImageInfoVM viewModel);
    @Nullable
    public ImageInfoVM getViewModel() {
        return mViewModel;
    }
    /**
     * Uses the default DataBindingComponent; with attachToRoot true the inflated tree is added to
     * root.
     */
    @NonNull
    public static ActivityImageInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityImageInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ActivityImageInfoBinding>inflateInternal(inflater, R.layout.activity_image_info, root, attachToRoot, component);
    }
    /**
     * Inflates with no parent and no attachment, so no parent layout parameters are applied to the
     * root view.
     */
    @NonNull
    public static ActivityImageInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityImageInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<ActivityImageInfoBinding>inflateInternal(inflater, R.layout.activity_image_info, null, false, component);
    }
    /**
     * The view must have been inflated from R.layout.activity_image_info, since the overload below
     * casts the result to this binding type.
     */
    public static ActivityImageInfoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityImageInfoBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityImageInfoBinding)bind(component, view, R.layout.activity_image_info);
    }
}
