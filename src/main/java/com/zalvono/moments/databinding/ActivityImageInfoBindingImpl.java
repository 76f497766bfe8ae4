/*
 * Binds the image-details screen to an ImageInfoVM: date, time, file name, file metadata, EXIF,
 * GPS, address and description strings go into text views, and a set of show flags turns their
 * containers VISIBLE or GONE. Setters and change callbacks only raise bits in mDirtyFlags and
 * request a rebind; executeBindings later snapshots and clears those bits under the instance lock
 * and applies the values. Bit 0x1 marks a replaced or wholly changed view model, 0x2 a change of
 * field 45, and 0x4 a full invalidation; a 0x2 change alone refreshes just the description
 * container's visibility.
 */
package com.zalvono.moments.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.cunoraz.tagview.TagView;
import com.zalvono.moments.R;
import com.zalvono.moments.viewmodel.ImageInfoVM;

public class ActivityImageInfoBindingImpl extends ActivityImageInfoBinding   {

    /**
     * The toolbar, nested scroll view and tag group are located by view id into slots 17, 18 and
     * 19 of the twenty-slot array, while slots 0 to 16 hold the other bound views.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 17);
        sViewsWithIds.put(R.id.nested_scroll_view, 18);
        sViewsWithIds.put(R.id.tag_group, 19);
    }
    // views
    @NonNull
    private final LinearLayout mboundView12;
    @NonNull
    private final FrameLayout mboundView14;
    @NonNull
    private final FrameLayout mboundView16;
    @NonNull
    private final LinearLayout mboundView5;
    @NonNull
    private final LinearLayout mboundView9;

    /**
     * Scans the inflated tree once into twenty slots before the private constructor casts them to
     * view types.
     */
    public ActivityImageInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    /**
     * Slot order must agree with the static block and the layout: for example tvDate is slot 1,
     * tvTime slot 2 and tvDescription slot 13. The unnamed containers in slots 5, 9, 12, 14 and 16
     * are kept as private fields because executeBindings toggles their visibility.
     */
    private ActivityImageInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (CoordinatorLayout) bindings[0]
            , (FrameLayout) bindings[8]
            , (NestedScrollView) bindings[18]
            , (RecyclerView) bindings[15]
            , (TagView) bindings[19]
            , (Toolbar) bindings[17]
            , (TextView) bindings[1]
            , (TextView) bindings[13]
            , (TextView) bindings[11]
            , (TextView) bindings[10]
            , (TextView) bindings[4]
            , (TextView) bindings[3]
            , (TextView) bindings[7]
            , (TextView) bindings[6]
            , (TextView) bindings[2]
            );
        // Clears the tags of every bound view, records this binding on the root, then invalidates
        // so the first pass fills every view.
        this.coordinatorLayout.setTag(null);
        this.mapContainer.setTag(null);
        this.mboundView12 = (LinearLayout) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView14 = (FrameLayout) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView16 = (FrameLayout) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView5 = (LinearLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView9 = (LinearLayout) bindings[9];
        this.mboundView9.setTag(null);
        this.peopleRecycler.setTag(null);
        this.tvDate.setTag(null);
        this.tvDescription.setTag(null);
        this.tvExif.setTag(null);
        this.tvExifDevice.setTag(null);
        this.tvFilemeta.setTag(null);
        this.tvFilename.setTag(null);
        this.tvGps.setTag(null);
        this.tvLandmark.setTag(null);
        this.tvTime.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Overwrites all bits with 0x4, which both the 0x5 and 0x7 masks include, so the next pass
     * refreshes every view; called from the constructor, this also replaces the all-ones initial
     * value.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * True from the first raised bit until executeBindings clears them.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only variable id 68 is accepted, the same id setViewModel announces; other ids return false,
     * and a value that is not an ImageInfoVM fails the cast with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (68 == variableId) {
            setViewModel((ImageInfoVM) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Observes the new view model in slot 0 so its callbacks reach onFieldChange, then stores it,
     * raises 0x1, notifies listeners of id 68 and asks for a rebind. With null, the next pass
     * writes null text and GONE to every view it binds.
     */
    @Override
    public void setViewModel(@Nullable ImageInfoVM ViewModel) {
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(68);
        super.requestRebind();
    }

    /**
     * Only observed slot 0 exists; callbacks for any other slot return false and schedule nothing.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((ImageInfoVM) object, fieldId);
        }
        return false;
    }
    /**
     * A notification for all fields raises 0x1 and a change of field 45 raises 0x2, both returning
     * true so a rebind is scheduled; any other field id is ignored and returns false.
     */
    private boolean onChangeViewModel(ImageInfoVM ViewModel, int fieldId) {
        if (fieldId == com.zalvono.moments.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 45) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Snapshotting and clearing inside the lock lets changes arriving mid-pass raise new bits and
     * cause another pass rather than vanish.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Every value starts at null or false so that, with a null view model, each text this
        // method sets is cleared and each view whose visibility it sets goes GONE.
        java.lang.String viewModelDate = null;
        int viewModelShowTagVisibleGone = 0;
        java.lang.String viewModelFileMeta = null;
        int viewModelShowGeoInfoVisibleGone = 0;
        int viewModelShowPeopleVisibleGone = 0;
        java.lang.String viewModelTime = null;
        java.lang.String viewModelExifDevice = null;
        java.lang.String viewModelAddress = null;
        int viewModelShowGpsInfoVisibleGone = 0;
        boolean viewModelShowTag = false;
        java.lang.String viewModelFileName = null;
        boolean viewModelShowGeoInfo = false;
        boolean viewModelShowPeople = false;
        boolean viewModelShowGpsInfo = false;
        java.lang.String viewModelExifExposure = null;
        java.lang.String viewModelGpsStr = null;
        java.lang.String viewModelDescription = null;
        boolean viewModelIsShowDescription = false;
        boolean viewModelShowExif = false;
        boolean viewModelShowAddress = false;
        boolean viewModelShowExifDevice = false;
        boolean viewModelShowExifExposure = false;
        int viewModelShowExifVisibleGone = 0;
        int viewModelShowAddressVisibleGone = 0;
        int viewModelShowExifDeviceVisibleGone = 0;
        int viewModelIsShowDescriptionVisibleGone = 0;
        int viewModelShowExifExposureVisibleGone = 0;
        com.zalvono.moments.viewmodel.ImageInfoVM viewModel = mViewModel;

        if ((dirtyFlags & 0x7L) != 0) {


            // Bits 0x1 or 0x4 re-read all strings and every show flag except the description flag
            // in one go; a 0x2 change alone skips this block.
            if ((dirtyFlags & 0x5L) != 0) {

                if (viewModel != null) {
                    // read viewModel.showTag
                    viewModelShowTag = viewModel.isShowTag();
                    // read viewModel.date
                    viewModelDate = viewModel.getDate();
                    // read viewModel.fileMeta
                    viewModelFileMeta = viewModel.getFileMeta();
                    // read viewModel.showGeoInfo
                    viewModelShowGeoInfo = viewModel.isShowGeoInfo();
                    // read viewModel.showPeople
                    viewModelShowPeople = viewModel.isShowPeople();
                    // read viewModel.time
                    viewModelTime = viewModel.getTime();
                    // read viewModel.exifDevice
                    viewModelExifDevice = viewModel.getExifDevice();
                    // read viewModel.address
                    viewModelAddress = viewModel.getAddress();
                    // read viewModel.showGpsInfo
                    viewModelShowGpsInfo = viewModel.isShowGpsInfo();
                    // read viewModel.fileName
                    viewModelFileName = viewModel.getFileName();
                    // read viewModel.exifExposure
                    viewModelExifExposure = viewModel.getExifExposure();
                    // read viewModel.gpsStr
                    viewModelGpsStr = viewModel.getGpsStr();
                    // read viewModel.description
                    viewModelDescription = viewModel.getDescription();
                    // read viewModel.showExif
                    viewModelShowExif = viewModel.isShowExif();
                    // read viewModel.showAddress
                    viewModelShowAddress = viewModel.isShowAddress();
                    // read viewModel.showExifDevice
                    viewModelShowExifDevice = viewModel.isShowExifDevice();
                    // read viewModel.showExifExposure
                    viewModelShowExifExposure = viewModel.isShowExifExposure();
                }


                if ((dirtyFlags & 0x5L) != 0) {
                    if(viewModelShowTag) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }
                if((dirtyFlags & 0x5L) != 0) {
                    if(viewModelShowGeoInfo) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }
                if((dirtyFlags & 0x5L) != 0) {
                    if(viewModelShowPeople) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }
                if((dirtyFlags & 0x5L) != 0) {
                    if(viewModelShowGpsInfo) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
                if((dirtyFlags & 0x5L) != 0) {
                    if(viewModelShowExif) {
                            dirtyFlags |= 0x40000L;
                    }
                    else {
                            dirtyFlags |= 0x20000L;
                    }
                }
                if((dirtyFlags & 0x5L) != 0) {
                    if(viewModelShowAddress) {
                            dirtyFlags |= 0x100000L;
                    }
                    else {
                            dirtyFlags |= 0x80000L;
                    }
                }
                if((dirtyFlags & 0x5L) != 0) {
                    if(viewModelShowExifDevice) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
                if((dirtyFlags & 0x5L) != 0) {
                    if(viewModelShowExifExposure) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }
                // read viewModel.showTag ? View.VISIBLE : View.GONE
                viewModelShowTagVisibleGone = ((viewModelShowTag) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read viewModel.showGeoInfo ? View.VISIBLE : View.GONE
                viewModelShowGeoInfoVisibleGone = ((viewModelShowGeoInfo) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read viewModel.showPeople ? View.VISIBLE : View.GONE
                viewModelShowPeopleVisibleGone = ((viewModelShowPeople) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read viewModel.showGpsInfo ? View.VISIBLE : View.GONE
                viewModelShowGpsInfoVisibleGone = ((viewModelShowGpsInfo) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read viewModel.showExif ? View.VISIBLE : View.GONE
                viewModelShowExifVisibleGone = ((viewModelShowExif) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read viewModel.showAddress ? View.VISIBLE : View.GONE
                viewModelShowAddressVisibleGone = ((viewModelShowAddress) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read viewModel.showExifDevice ? View.VISIBLE : View.GONE
                viewModelShowExifDeviceVisibleGone = ((viewModelShowExifDevice) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read viewModel.showExifExposure ? View.VISIBLE : View.GONE
                viewModelShowExifExposureVisibleGone = ((viewModelShowExifExposure) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }


                // The description flag is read for any dirty bit, so it is the one value refreshed
                // after a field-45 change; for example, such a change with isShowDescription true
                // makes the description container VISIBLE while the description text keeps its
                // last value until a 0x1 or 0x4 pass.
                if (viewModel != null) {
                    // read viewModel.isShowDescription
                    viewModelIsShowDescription = viewModel.isShowDescription();
                }


                if((dirtyFlags & 0x7L) != 0) {
                    if(viewModelIsShowDescription) {
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x8000L;
                    }
                }
                // read viewModel.isShowDescription ? View.VISIBLE : View.GONE
                viewModelIsShowDescriptionVisibleGone = ((viewModelIsShowDescription) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Some flags drive more than one view: showGpsInfo sets both the map container and the GPS
        // text, and showPeople both the container in slot 14 and the people RecyclerView, while
        // showExif sets the container in slot 9 and tvExif and tvExifDevice follow their own
        // flags. Text is written even to views set GONE in the same pass, so it is current when
        // they are shown again.
        if ((dirtyFlags & 0x5L) != 0) {

            this.mapContainer.setVisibility(viewModelShowGpsInfoVisibleGone);
            this.mboundView14.setVisibility(viewModelShowPeopleVisibleGone);
            this.mboundView16.setVisibility(viewModelShowTagVisibleGone);
            this.mboundView5.setVisibility(viewModelShowGeoInfoVisibleGone);
            this.mboundView9.setVisibility(viewModelShowExifVisibleGone);
            this.peopleRecycler.setVisibility(viewModelShowPeopleVisibleGone);
            TextViewBindingAdapter.setText(this.tvDate, viewModelDate);
            TextViewBindingAdapter.setText(this.tvDescription, viewModelDescription);
            this.tvExif.setVisibility(viewModelShowExifExposureVisibleGone);
            TextViewBindingAdapter.setText(this.tvExif, viewModelExifExposure);
            this.tvExifDevice.setVisibility(viewModelShowExifDeviceVisibleGone);
            TextViewBindingAdapter.setText(this.tvExifDevice, viewModelExifDevice);
            TextViewBindingAdapter.setText(this.tvFilemeta, viewModelFileMeta);
            TextViewBindingAdapter.setText(this.tvFilename, viewModelFileName);
            TextViewBindingAdapter.setText(this.tvGps, viewModelGpsStr);
            this.tvGps.setVisibility(viewModelShowGpsInfoVisibleGone);
            TextViewBindingAdapter.setText(this.tvLandmark, viewModelAddress);
            this.tvLandmark.setVisibility(viewModelShowAddressVisibleGone);
            TextViewBindingAdapter.setText(this.tvTime, viewModelTime);
        }
        // Runs for any dirty bit, matching the description flag read above.
        if ((dirtyFlags & 0x7L) != 0) {

            this.mboundView12.setVisibility(viewModelIsShowDescriptionVisibleGone);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
