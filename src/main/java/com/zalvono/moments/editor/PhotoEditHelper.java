/*
 * Tracks the edit state of one photo: whether the server's filter and inclination enhancements are
 * on, and a quarter-turn rotation index. It compares that state with the baseline read from
 * EnhancementData to report what changed. setEnhancementData fills both the baseline and the live
 * flags, and must run before getApplyingEnhancements, which reads the stored data.
 * getDisplayingImageUrl maps the two flags to one of four enhanced URL variants.
 * prefetchEnhancedImages loads all four variants into the Fresco bitmap cache on the IO scheduler.
 */
package com.zalvono.moments.editor;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zalvono.moments.model.item.ImageItem;
import com.zalvono.moments.network.vo.EnhancementData;
import com.zalvono.moments.util.SchedulerProvider;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.List;

public class PhotoEditHelper {

    /**
     * Type keys passed both to findEnhancementByType and to getEnhancedImageUrl; the two combined
     * keys only ever name a URL variant.
     */
    public static final String ENHANCE_FILTER = "filter";
    private static final String ENHANCE_INCLINATION = "inclination";
    private static final String ENHANCE_FILTER_INCLINATION = "filter_inclination";
    private static final String ENHANCE_ORIGINAL = "original";

    /**
     * Order in which prefetchEnhancedImages requests the variants.
     */
    public static final String[] ENHANCEMENT_TYPES = {ENHANCE_ORIGINAL, ENHANCE_FILTER,
        ENHANCE_INCLINATION, ENHANCE_FILTER_INCLINATION};

    private ImageItem mItem;
    private int mListSubjectId;
    private int mAlbumId;
    /**
     * Indexed by mRotationOptionIndex, so index i forces a rotation of i times 90 degrees.
     */
    private final RotationOptions[] ROTATION_OPTIONS = {
        RotationOptions.forceRotation(0),
        RotationOptions.forceRotation(90),
        RotationOptions.forceRotation(180),
        RotationOptions.forceRotation(270)
    };
    private EnhancementData mEnhancementData;
    private boolean mHaveFilterEnhancement = false;
    private boolean mHaveInclinationEnhancement = false;
    /**
     * Baseline flags from setEnhancementData; isFilterChanged and isInclinationChanged compare the
     * live flags against these.
     */
    private boolean mOrigIsFilterApplied = false;
    private boolean mOrigIsInclinationApplied = false;
    private boolean mNeedPrepareThumb = false;
    private boolean mIsFilterApplied = false;
    private boolean mIsInclinationApplied = false;
    private int mRotationOptionIndex = 0;

    public PhotoEditHelper(ImageItem photo, int listSubjectId, int albumId) {
        mItem = photo;
        mListSubjectId = listSubjectId;
        mAlbumId = albumId;
    }

    public ImageItem getImageItem() {
        return mItem;
    }

    public int getListSubjectId() {
        return mListSubjectId;
    }

    public int getAlbumId() {
        return mAlbumId;
    }

    public boolean isFilterApplied() {
        return mIsFilterApplied;
    }

    public boolean isInclinationApplied() {
        return mIsInclinationApplied;
    }

    public void applyFilter(boolean isApplied) {
        mIsFilterApplied = isApplied;
    }

    public void applyInclination(boolean isApplied) {
        mIsInclinationApplied = isApplied;
    }

    public void rotate(boolean isClockwise) {
        mRotationOptionIndex = isClockwise ? mRotationOptionIndex + 1 : mRotationOptionIndex - 1;

        // mRotationOptionIndex could be -1, so wrap it into 0..3
        mRotationOptionIndex = (mRotationOptionIndex + 4) % 4;
    }

    public void resetRotation() {
        mRotationOptionIndex = 0;
    }

    public RotationOptions getRotationOption() {
        return ROTATION_OPTIONS[mRotationOptionIndex];
    }

    public int getRotationIndex() {
        return mRotationOptionIndex;
    }

    /**
     * No range check here; the value must be 0..3 because getRotationOption indexes the four-entry
     * array directly.
     */
    public void setRotationIndex(int rotationOptionIndex) {
        mRotationOptionIndex = rotationOptionIndex;
    }

    public boolean isFilterChanged() {
        return mIsFilterApplied != mOrigIsFilterApplied;
    }

    public boolean isInclinationChanged() {
        return mIsInclinationApplied != mOrigIsInclinationApplied;
    }

    /**
     * The rotation baseline is always 0 and is never taken from the enhancement data.
     */
    public boolean isRotationChanged() {
        return mRotationOptionIndex != 0;
    }

    public boolean isConfigureChanged() {
        return isFilterChanged() || isInclinationChanged() || isRotationChanged();
    }

    public boolean haveFilterEnhancement() {
        return mHaveFilterEnhancement;
    }

    public void disableInclination() {
        mHaveInclinationEnhancement = false;
    }

    public boolean haveInclinationEnhancement() {
        return mHaveInclinationEnhancement;
    }

    public void setNeedPrepareThumb(boolean isSet) {
        mNeedPrepareThumb = isSet;
    }

    public boolean needPrepareThumb() {
        return mNeedPrepareThumb;
    }

    /**
     * enhancementData must be non-null. A type that findEnhancementByType cannot find leaves its
     * have-flag, baseline and live flag all false. A thumbnail is only needed when at least one
     * enhancement exists and the data reports the thumb as not ready.
     */
    public void setEnhancementData(EnhancementData enhancementData) {
        mEnhancementData = enhancementData;

        EnhancementData.Enhancement filterEnhancement = mEnhancementData.findEnhancementByType(ENHANCE_FILTER);
        mHaveFilterEnhancement = filterEnhancement != null;
        mOrigIsFilterApplied = mHaveFilterEnhancement && filterEnhancement.isApplied();
        mIsFilterApplied = mHaveFilterEnhancement && filterEnhancement.isApplied();

        EnhancementData.Enhancement inclinationEnhancement = mEnhancementData.findEnhancementByType(ENHANCE_INCLINATION);
        mHaveInclinationEnhancement = inclinationEnhancement != null;
        mOrigIsInclinationApplied = mHaveInclinationEnhancement && inclinationEnhancement.isApplied();
        mIsInclinationApplied = mHaveInclinationEnhancement && inclinationEnhancement.isApplied();

        mNeedPrepareThumb = (mHaveFilterEnhancement || mHaveInclinationEnhancement) && !enhancementData.isThumbReady();
    }

    /**
     * Returns the found enhancements in the order filter, then inclination; with both flags off
     * the list is empty.
     */
    public List<EnhancementData.Enhancement> getApplyingEnhancements() {
        List<EnhancementData.Enhancement> enhancements = new ArrayList<>();
        if (isFilterApplied()) {
            enhancements.add(mEnhancementData.findEnhancementByType(ENHANCE_FILTER));
        }
        if (isInclinationApplied()) {
            enhancements.add(mEnhancementData.findEnhancementByType(ENHANCE_INCLINATION));
        }
        return enhancements;
    }

    /**
     * Example: filter on and inclination off gives the "filter" variant. A rotation-only change
     * with both flags off still takes this branch and returns the "original" variant instead of
     * the XL path.
     */
    public String getDisplayingImageUrl() {
        if (isConfigureChanged()) {
            return getImageItem().getEnhancedImageUrl(isFilterApplied() ?
                (isInclinationApplied() ? ENHANCE_FILTER_INCLINATION : ENHANCE_FILTER) :
                (isInclinationApplied() ? ENHANCE_INCLINATION : ENHANCE_ORIGINAL));
        } else {
            return getBeforeImageUrl();
        }
    }

    public String getBeforeImageUrl() {
        return getImageItem().getXlPath(false);
    }

    public void prefetchEnhancedImages() {
        // Fire-and-forget: subscribe() gets no handlers, and prefetchToBitmapCache gets a null
        // caller context.
        Completable.fromAction(() -> {
                for (String enhancementType : ENHANCEMENT_TYPES) {
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(
                        Uri.parse(this.getImageItem().getEnhancedImageUrl(enhancementType)))
                        .build();
                    Fresco.getImagePipeline().prefetchToBitmapCache(
                        request,
                        null
                    );
                }
            }
        ).subscribeOn(SchedulerProvider.io())
            .subscribe();
    }
}
