/*
 * Drives a full-screen photo pager. It picks one ImageModel item stream by the list_subject bundle
 * value, copies each emitted list into mPhotoList, and keeps a ViewPager and its adapter on
 * mCurrentPosition. Page-selection and scroll-idle callbacks start the extras for each page:
 * moving one shared VrPanoramaView into the panel of a type 2 or 3 item, super-resolution
 * requests, and optional date and address info exposed through @Bindable getters. Type 5 items can
 * play an embedded video through a single ExoPlayer, driven by three BehaviorSubjects wired in
 * setupLive. Actions such as share, download, delete, album and cover changes, edit and reload
 * work on getCurrentItem and then ask ImageModel or AlbumModel to refresh the matching list;
 * onStart subscribes to the item stream, onStop disposes it, and onDestroy releases the player and
 * panorama view.
 */
package com.zalvono.moments.viewmodel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.databinding.Bindable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.vr.sdk.widgets.pano.VrPanoramaEventListener;
import com.google.vr.sdk.widgets.pano.VrPanoramaView;
import com.zalvono.moments.App;
import com.zalvono.moments.BR;
import com.zalvono.moments.R;
import com.zalvono.moments.adapter.PhotoViewPagerAdapter;
import com.zalvono.moments.download.DownloadTaskManager;
import com.zalvono.moments.editor.ui.EditorActivity;
import com.zalvono.moments.model.AlbumModel;
import com.zalvono.moments.model.ImageModel;
import com.zalvono.moments.model.PersonModel;
import com.zalvono.moments.model.item.ImageGroupItem;
import com.zalvono.moments.model.item.ImageInfoItem;
import com.zalvono.moments.model.item.ImageItem;
import com.zalvono.moments.model.item.LocalPathItem;
import com.zalvono.moments.model.item.Unit;
import com.zalvono.moments.mvvm.viewmodel.ViewModel;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.network.vo.ImageVo;
import com.zalvono.moments.util.Consumer;
import com.zalvono.moments.util.DateUtilities;
import com.zalvono.moments.util.DialogHelper;
import com.zalvono.moments.util.ObservableProperty;
import com.zalvono.moments.util.PrefHelper;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SimpleAlertDialog;
import com.zalvono.moments.util.SnackbarHelper;
import com.zalvono.moments.util.SynoLog;
import com.zalvono.moments.view.AlbumChooserActivity;
import com.zalvono.moments.view.BaseActivity;
import com.zalvono.moments.view.ImageInfoActivity;
import com.zalvono.moments.view.Photo360Activity;
import com.zalvono.moments.view.ShareActivity;
import com.zalvono.moments.view.SinglePhotoActivity;
import com.zalvono.moments.view.Video360Activity;
import com.zalvono.moments.viewmodel.event.ChangeCategoryCoverEvent;
import com.zalvono.moments.viewmodel.event.RefreshForYouTabEvent;
import com.zalvono.moments.widget.HackyViewPager;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.SSLException;

import me.relex.photodraweeview.PhotoDraweeView;

import org.greenrobot.eventbus.EventBus;

/**
 * Also acts as the pager adapter's tap listener, so taps, long clicks, touch-ups and play-button
 * taps from any page arrive here and are applied to the current item.
 */
public class SinglePhotoVM extends ViewModel implements PhotoViewPagerAdapter.OnViewTapListener {
    private static final String LOG_TAG = SinglePhotoVM.class.getSimpleName();

    /**
     * Replaced by a fresh copy each time setupAdapter receives a non-empty list, so a reference
     * kept across emissions sees stale data; mCurrentPosition indexes into it.
     */
    public List<ImageItem> mPhotoList = new ArrayList<>();

    private Context mContext;
    private Bundle mBundle;
    private PhotoViewPagerAdapter mPhotoPagerAdapter;
    private DataChangeListener mDataChangeListener;
    /**
     * One slot per stream. List ids 1, 3, 4 and 6 all store their subscription in
     * mDisposableSmartImageItems, because at most one stream is active at a time.
     */
    private Disposable mDisposableTimelineImageItems;
    private Disposable mDisposableSmartImageItems;
    private Disposable mDisposableManualImageItems;
    private Disposable mDisposableSharedWithMeImageItems;
    private Disposable mDisposableVideoImageItems;
    private HackyViewPager mViewPager;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    /**
     * Index of the shown page in mPhotoList. It is restored from SinglePhotoState, set by
     * tryMoveToPosition and by page selection, and can exceed the list size until data arrives,
     * which is why readers bound-check it.
     */
    private int mCurrentPosition;
    private OnViewTapListener mOnViewTapListener;
    private int mAlbumCategory;
    private int mAlbumId;
    private SmartToggleHelper mToggleHelper;
    /**
     * Guards setupViewPager so the adapter and page listener are attached only once for the life
     * of this view model.
     */
    private boolean mShouldSetupViewPager     = true;
    /**
     * Selects which item stream is observed, and which delete, refresh and cache-key update
     * branches run; subscribeImageItems handles the values 0 to 7.
     */
    private int     mListSubjectId;
    ObservableProperty<Pair<Bitmap, Integer>> mVrBitmap            = new ObservableProperty<>(Pair.create(null, 0));

    private PlayerView                    mLiveVideoView;
    private SimpleExoPlayer               mLiveVideoPlayer;
    private boolean                       isLongClicking           = false;
    /**
     * Id of the item whose live video last reached STATE_READY. The starting value of -1 makes the
     * first release always load a video.
     */
    private int                           mPreparedLiveItemId      = -1;
    /**
     * Last live-video URI handed to the player; the player's error handler falls back to an
     * external player with this URI.
     */
    private Uri mCurrentItemUri           = null;
    /**
     * Mirrors the player's playbackState and starts at STATE_IDLE. The subscriber in setupLive
     * reacts only to changes.
     */
    private BehaviorSubject<Integer>      mLiveVideoPlayerState    = BehaviorSubject.createDefault(Player.STATE_IDLE);
    /**
     * True while the live video should play. Long press, touch-up, the live button, load failures,
     * player errors and playback end all flip it.
     */
    private BehaviorSubject<Boolean>      mIsLiveVideoReleased     = BehaviorSubject.createDefault(false);
    /**
     * Backs the bindable getIsLiveProgressBarVisible; each distinct value triggers
     * notifyPropertyChanged.
     */
    private BehaviorSubject<Boolean>      mIsLiveProgressBarVisible= BehaviorSubject.createDefault(false);

    private Date mDate;
    private ImageInfoItem mImageInfo;

    /**
     * A single panorama view shared by all pages; setupVRView moves it from one page panel to
     * another.
     */
    private VrPanoramaView mVrView;
    /**
     * Reference to the decoded bitmap last given to the panorama view. It is closed before each
     * new load and in onStop, so that bitmap is backed only between those points.
     */
    private CloseableReference<CloseableImage> mVrImageRef;

    private SimpleAlertDialog deleteProgressDialog;

    /**
     * Publishes the current item to observers; it is updated on page selection, after reloadImage,
     * and by notifyCurImageItemDataChange.
     */
    private MutableLiveData<ImageItem> mCurImageItemData;

    /**
     * Notified when a list arrives null or empty. setupAdapter calls it without a null check, so
     * it must be set before the first emission.
     */
    public interface DataChangeListener {
        void onEmpty();
    }

    /**
     * Takes the position from saved state when that state is a SinglePhotoState, else from
     * selected_position (default 0). It then builds the adapter, the delete progress dialog, the
     * detached panorama view and the player. The context must be a SinglePhotoActivity already,
     * because setupLive's subscription fires at once and reads the activity's liveView.
     */
    public SinglePhotoVM(State savedInstanceState, Context context, Bundle bundle) {
        super(savedInstanceState, context);
        mContext = context;
        mBundle = bundle;

        if (savedInstanceState != null && savedInstanceState instanceof SinglePhotoState) {
            mCurrentPosition = ((SinglePhotoState)savedInstanceState).getCurrentPosition();
        } else {
            mCurrentPosition = bundle.getInt("selected_position", 0);
        }
        // list_subject defaults to 0, the getObservableTimelineList case; category and album
        // default to -1 when absent.
        mListSubjectId = mBundle.getInt("list_subject");
        mAlbumCategory = mBundle.getInt("list_category", -1);
        mAlbumId = mBundle.getInt("album", -1);
        mToggleHelper = ImageModel.getInstance().getSmartToggleHelper();

        mPhotoPagerAdapter = new PhotoViewPagerAdapter(mContext, this);
        mPhotoPagerAdapter.setOnViewTapListener(this);

        deleteProgressDialog = SimpleAlertDialog.createProgressDialog(0, mContext.getString(R.string.delete_progress), false);

        mVrView = new VrPanoramaView(mContext);
        mVrView.setId(View.generateViewId());
        // Height 0 with full width as a starting size; the real size comes from the ConstraintSet
        // that setupVRView applies once the view sits in a panel.
        mVrView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, 0));
        // Built-in touch tracking and buttons are switched off, so the view only shows the image
        // and the page keeps control of taps.
        mVrView.setTouchTrackingEnabled(false);
        mVrView.setFullscreenButtonEnabled(false);
        mVrView.setInfoButtonEnabled(false);
        mVrView.setStereoModeButtonEnabled(false);

        mCurImageItemData = new MutableLiveData<>();

        // Must run after mContext is set. Subscribing to the released subject delivers its default
        // false at once, so the live-view lookup already happens here.
        setupLive();
    }

    @Override
    public State getInstanceState() {
        return new SinglePhotoState(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        SynoLog.d(LOG_TAG, " onStart " + this);
        // Subscribing on every start means a list that changed while the screen was stopped is
        // delivered again through setupAdapter.
        subscribeImageItems();
    }

    @Override
    public void onStop() {
        super.onStop();
        SynoLog.d(LOG_TAG, " onStop " + this);
        // Stops list updates while hidden. Without this the pager would keep redrawing off screen
        // and the subscription would outlive the screen.
        unSubscribeImageItems();
        // Releases the Fresco reference held for the panorama image; loadBitmap closes it again
        // before reuse, and closeSafely accepts null.
        CloseableReference.closeSafely(mVrImageRef);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Stops and then releases the single player created in the constructor; the panorama view
        // is shut down after it.
        mLiveVideoPlayer.stop();
        mLiveVideoPlayer.release();
        mVrView.shutdown();
    }

    /**
     * Subscribes to one stream chosen by mListSubjectId and delivers its lists to setupAdapter on
     * the UI thread. An id outside 0 to 7 subscribes to nothing, so the pager stays empty.
     */
    private void subscribeImageItems() {
        final ImageModel imgModel = ImageModel.getInstance();

        switch (mListSubjectId) {
            case 0:
                mDisposableTimelineImageItems = imgModel.getObservableTimelineList()
                        .observeOn(SchedulerProvider.ui())
                        .subscribe(this::setupAdapter);
                break;

            case 1:
                mDisposableSmartImageItems = imgModel.getSmartContentObservable()
                        .observeOn(SchedulerProvider.ui())
                        .subscribe(this::setupAdapter);
                // Cases 1 and 4 observe the same smart-content stream but start different loads:
                // listSmartContent with the album category and id here, listVideos in case 4.
                imgModel.listSmartContent(mAlbumCategory, mAlbumId, false, false, null);
                break;

            case 2:
                mDisposableManualImageItems = imgModel.getObservableManualList()
                        .observeOn(SchedulerProvider.ui())
                        .subscribe(this::setupAdapter);
                break;

            case 3:
                mDisposableSmartImageItems = imgModel.getSearchContentObservable()
                        .observeOn(SchedulerProvider.ui())
                        .subscribe(this::setupAdapter);
                break;

            case 4:
                mDisposableSmartImageItems = imgModel.getSmartContentObservable()
                        .observeOn(SchedulerProvider.ui())
                        .subscribe(this::setupAdapter);
                imgModel.listVideos(false, false, null);
                break;

            case 5:
                mDisposableSharedWithMeImageItems = imgModel.getObservableSharedWithMeList()
                        .observeOn(SchedulerProvider.ui())
                        .subscribe(this::setupAdapter);
                break;

            case 6:
                mDisposableSmartImageItems = imgModel.getRecentlyAddedItemsObservable()
                        .observeOn(SchedulerProvider.ui())
                        .subscribe(this::setupAdapter);
                break;

            case 7:
                // A one-off read with no subscription, so later changes to that list never reach
                // the pager; deleteImage closes the screen for this case instead.
                setupAdapter(imgModel.getFilterLightboxList());
                break;
        }
    }

    /**
     * Disposes and nulls every slot, so calling it twice, or before any subscription, does nothing
     * harmful.
     */
    private void unSubscribeImageItems() {
        if (mDisposableTimelineImageItems != null) {
            mDisposableTimelineImageItems.dispose();
            mDisposableTimelineImageItems = null;
        }
        if (mDisposableSmartImageItems != null) {
            mDisposableSmartImageItems.dispose();
            mDisposableSmartImageItems = null;
        }
        if (mDisposableManualImageItems != null) {
            mDisposableManualImageItems.dispose();
            mDisposableManualImageItems = null;
        }
        if (mDisposableVideoImageItems != null) {
            mDisposableVideoImageItems.dispose();
            mDisposableVideoImageItems = null;
        }
        if (mDisposableSharedWithMeImageItems != null) {
            mDisposableSharedWithMeImageItems.dispose();
            mDisposableSharedWithMeImageItems = null;
        }
    }

    /**
     * A null or empty list only goes to the listener and leaves mPhotoList as it was. Otherwise a
     * copy replaces the list, the pager redraws and jumps back to mCurrentPosition, and brief info
     * is fetched for the current item when the preference is on.
     */
    private void setupAdapter(List<ImageItem> imageItems) {
        if (imageItems == null || imageItems.size() == 0) {
            mDataChangeListener.onEmpty();
        } else {
            mPhotoList = new ArrayList<>(imageItems);
            mPhotoPagerAdapter.notifyDataSetChanged();
            setViewPagerPosition();

            if (showBriefInfo()) {
                getImageInfo(false);
            }
        }
    }

    /**
     * Only records the position found by ImageModel. It takes effect on the next setupAdapter or
     * setupViewPager call, and a negative lookup result keeps the current position.
     */
    public void tryMoveToItemById(ImageInfoItem item) {
        final int position = ImageModel.getInstance().getItemPositionWithInfoItem(item);
        tryMoveToPosition(position);
    }

    public void tryMoveToAlbumItemById(ImageInfoItem item) {
        final int position = ImageModel.getInstance().getManualItemPositionWithInfoItem(item);
        tryMoveToPosition(position);
    }

    /**
     * Negative values are ignored, so a failed lookup (below 0) never moves the pager.
     */
    public void tryMoveToPosition(int position) {
        if (position >= 0) {
            mCurrentPosition = position;
        }
    }

    /**
     * Does nothing until setupViewPager has stored the pager. It also leaves the pager where it is
     * when the position is past the list end, for example position 5 with 3 items, until a longer
     * list arrives.
     */
    private void setViewPagerPosition() {
        if (mViewPager == null)
            return;

        if (mPhotoList.size() > mCurrentPosition) {
            mViewPager.setCurrentItem(mCurrentPosition, false);
            // setCurrentItem on a pager already at page 0 fires no onPageSelected, so the
            // selection is posted by hand to still run the first-page setup, such as the 360 view.
            if (mCurrentPosition == 0) {
                mViewPager.post(() -> mPageChangeListener.onPageSelected(mCurrentPosition));
            }
            mPhotoPagerAdapter.setCurrentPos(mCurrentPosition);
            // Keeps two pages on each side of the current one attached, so their panels can be
            // found by tag.
            mViewPager.setOffscreenPageLimit(2);
        }
    }

    /**
     * Runs only once; later calls with another pager are ignored. The listener is kept in
     * mPageChangeListener so setViewPagerPosition can replay the selection of page 0.
     */
    public void setupViewPager(HackyViewPager viewPager) {
        if (!mShouldSetupViewPager) {
            return;
        }
        mShouldSetupViewPager = false;
        mViewPager = viewPager;

        viewPager.setAdapter(mPhotoPagerAdapter);
        viewPager.addOnPageChangeListener(mPageChangeListener = new ViewPager.OnPageChangeListener() {
            // Limits the 360 setup on selection to the first selected page; later 360 setups wait
            // until scrolling settles.
            private boolean isFirst = true;
            private int scrollState = ViewPager.SCROLL_STATE_IDLE;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                Log.d("curImageItem", String.valueOf(position));
                resetScales();
                mCurrentPosition = position;
                final ImageItem curImageItem = getCurrentItem();
                if (mAlbumCategory == 0) {
                    final Activity activity = (Activity)mContext;
                    final Toolbar toolbar = activity.findViewById(R.id.toolbar);
                    // The toolbar menu may not contain this item, so its visibility is only
                    // changed when it is found.
                    final MenuItem setAsCoverItem = toolbar.getMenu().findItem(R.id.action_set_as_cover);
                    if (setAsCoverItem != null) {
                        // Visible when a non-smart item is in its day's original sub-list; any
                        // smart item is always eligible.
                        final boolean visible = isOrigSubListContainsItem(curImageItem);
                        setAsCoverItem.setVisible(visible);
                    }
                }

                // setValue must run on the main thread; the ViewPager calls this callback there.
                mCurImageItemData.setValue(curImageItem);

                if (isFirst) {
                    // it means the first image loaded
                    if (isType360(curImageItem)) {
                        setup360();
                    } else if (curImageItem.getType() == 5) {
                        // live photos are set up on demand by setupLive()
                    }

                    isFirst = false;
                }

                if (showBriefInfo()) {
                    getImageInfo(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any scroll state hides the SR indicator; at idle it comes back for the current
                // item when that item's SR status is 2.
                mPhotoPagerAdapter.hideSRIndicator();
                scrollState = state;
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    // Cancels SR work started for the previous page before deciding whether the
                    // new page needs it.
                    mPhotoPagerAdapter.cancelSRThread();
                    mPhotoPagerAdapter.setCurrentPos(mCurrentPosition);
                    final ImageItem curImageItem = getCurrentItem();
                    if (isType360(curImageItem)) {
                        setup360();
                    }
                    else if (curImageItem.getType() == 5) {
                        // live photos get no super resolution
                    } else {
                        if (curImageItem.getSRStatus() == 2)
                            mPhotoPagerAdapter.showSRIndicator();
                        if (mPhotoPagerAdapter.needDoSR(curImageItem))
                            mPhotoPagerAdapter.executeSR(mViewPager, mCurrentPosition);
                    }
                }
            }

            // Resets zoom on every attached page, not only the one just left, so a page shown
            // again starts at its minimum scale.
            private void resetScales() {
                for (int i = 0; i < viewPager.getChildCount(); ++i) {
                    final View view = viewPager.getChildAt(i);
                    if (view != null) {
                        final PhotoDraweeView photoDraweeView = view.findViewById(com.zalvono.moments.cn.R.id.large_photo);
                        if (photoDraweeView != null) {
                            photoDraweeView.setScale(photoDraweeView.getMinimumScale());
                        }
                    }
                }
            }

            // Posted so that the page views for the new position exist and carry their tag when
            // setupVRView looks them up.
            private void setup360() {
                mViewPager.post(() -> {
                    setupVRView(mCurrentPosition);
                });
            }
        });

        setViewPagerPosition();
    }

    /**
     * Returns false for null. A non-smart item counts only if its day's toggle record keeps it in
     * the original sub-list; every smart item counts.
     */
    private boolean isOrigSubListContainsItem(ImageItem item) {
        if (item == null) {
            return false;
        }
        if (!item.isForSmart()) {
            return mToggleHelper.getToggleRecord(item.getDayId()).getOrigSubList().contains(item);
        } else {
            return true;
        }
    }

    /**
     * Types 2 and 3 get the panorama view; setupVRView then treats 2 as a 360 photo and 3 as a 360
     * video.
     */
    private static boolean isType360(ImageItem item) {
        if (item == null) {
            return false;
        }
        if (item.getType() == 2 || item.getType() == 3) {
            return true;
        }
        return false;
    }

    /**
     * Finds the page panel by its (position, id) tag and returns if the panel is not attached. The
     * shared panorama view is moved out of any earlier panel, whose flat photo is restored, and
     * inserted into this one. The method then loads the panorama image, sets the play button to
     * open a 360 activity, and fades the flat photo out once the panorama has loaded.
     */
    private void setupVRView(final int position) {
        ImageItem curItem = mPhotoList.get(position);
        final ViewGroup panel = (ViewGroup)mViewPager.findViewWithTag(Pair.create(position, curItem.getId()));
        if (panel == null) {
            return;
        }
        final ViewParent vrViewParent = mVrView.getParent();
        if (vrViewParent != null)
        {
            // Already in this panel, so nothing is redone; repeat calls when scrolling settles on
            // the same page do no extra work.
            if (vrViewParent == panel)
            {
                return ;
            }
            ViewGroup oldVRViewParentPanel = (ViewGroup)vrViewParent;
            oldVRViewParentPanel.removeView(mVrView);
            // The old panel's photo may have been faded to alpha 0 and set GONE by onLoadSuccess,
            // so it is made fully visible for when that page is shown again.
            final View oldContainerLargePhoto = oldVRViewParentPanel.findViewById(com.zalvono.moments.cn.R.id.large_photo);
            oldContainerLargePhoto.setVisibility(View.VISIBLE);
            oldContainerLargePhoto.setAlpha(1.0f);
        }

        final PhotoDraweeView largePhotoView = panel.findViewById(com.zalvono.moments.cn.R.id.large_photo);
        // Tap and double-tap on the flat photo are removed so they no longer zoom or toggle the
        // chrome; the dark layer set up at the end takes over taps.
        largePhotoView.setOnViewTapListener(null);
        largePhotoView.setOnDoubleTapListener(null);

        final LottieAnimationView play360Button = panel.findViewById(R.id.play_360_btn);
        final boolean is360Photo = (curItem.getType() == 2);
        // The animation asset, the hint text and the activity the button opens all follow
        // is360Photo.
        play360Button.setAnimation(is360Photo ? "360_photo_motion.json" : "360_video_motion.json");
        play360Button.playAnimation();

        final TextView vrHint = panel.findViewById(R.id.vr_hint);
        vrHint.setVisibility(View.VISIBLE);
        final String hintStr = is360Photo ? mContext.getString(R.string.hint_360_photo)
                                          : mContext.getString(R.string.hint_360_video);
        vrHint.setText(hintStr);

        // The URIs are resolved on the io scheduler and the image is loaded on the UI thread; a
        // failure shows a snackbar and the flat photo stays visible.
        Single.defer(() -> getLowHiImageUris(curItem))
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .map(e -> e)
                .subscribe(pair -> {
                            final Uri loUri = pair.first;
                            final Uri hiUri = pair.second;
                            setupVRImage(mVrView, loUri, hiUri);
                        }
                        , e -> SnackbarHelper.showError(mContext, e));

        // Index 0 puts the panorama below the other panel children, so the photo, button, hint and
        // dark layer are drawn over it.
        panel.addView(mVrView, 0);

        // Center the VR view in the panel with a 2:1 aspect ratio.
        final ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.centerHorizontally(mVrView.getId(), ConstraintSet.PARENT_ID);
        constraintSet.centerVertically(mVrView.getId(), ConstraintSet.PARENT_ID);
        constraintSet.setDimensionRatio(mVrView.getId(), "2");
        // applyTo casts the panel, so the page layout for 360 items must use a ConstraintLayout as
        // its root.
        constraintSet.applyTo((ConstraintLayout) panel);

        // A 360 photo opens Photo360Activity with the high URI, which for a local copy is the
        // local file. If the lookup fails, the button shows the error when tapped.
        if (is360Photo) {
            Single.defer(() -> getLowHiImageUris(curItem))
                  .subscribe(pair -> play360Button
                          .setOnClickListener(v -> {
                              final Intent intent = new Intent(mContext, Photo360Activity.class);
                              final Uri hiUri = pair.second;
                              intent.setData(hiUri);
                              mContext.startActivity(intent);
                          }), e -> {
                              play360Button.setOnClickListener(v -> SnackbarHelper.showError(mContext, e));
                          });
        } else {
            // A 360 video opens Video360Activity with the server video URL from getVideoUri,
            // resolved off the UI thread.
            Single.defer(() -> getVideoUri(curItem))
                  .subscribeOn(SchedulerProvider.io())
                  .observeOn(SchedulerProvider.ui())
                  .subscribe(uri -> play360Button.setOnClickListener(v -> {
                                 final Intent intent = new Intent(mContext, Video360Activity.class);
                                 intent.setData(uri);
                                 mContext.startActivity(intent);
                              }), e -> {
                                play360Button.setOnClickListener(v -> SnackbarHelper.showError(mContext, e));
                              });
        }

        // On success the flat photo fades to transparent over 300 ms and is then removed from
        // layout, uncovering the panorama beneath it; load errors only reach the base listener.
        mVrView.setEventListener(new VrPanoramaEventListener() {
                      @Override
                      public void onLoadSuccess() {
                          super.onLoadSuccess();
                          largePhotoView.animate()
                                        .alpha(0.0f)
                                        .setDuration(300)
                                        .withEndAction(() -> largePhotoView.setVisibility(View.GONE));
                      }

                      @Override
                      public void onLoadError(String errorMessage) {
                          super.onLoadError(errorMessage);
                      }
                  });
        
        // The dark layer is shown and forwards clicks to onViewTap, so taps on a 360 page still
        // reach the tap listener as on ordinary pages.
        final View darkLayer = panel.findViewById(R.id.dark_layer);
        darkLayer.setVisibility(View.VISIBLE);
        darkLayer.setOnClickListener(v -> onViewTap());
    }

    private static Single<Pair<Uri, Uri>> getLowHiImageUris(final ImageItem item) {
        return getLocalPathItem(item)
                .map(localPathItem -> {
                    if (ImageModel.getInstance().validateLocalPath(localPathItem, item)) {
                        String uri = localPathItem.getUri();
                        if (uri.contains(":/")) {
                            return Pair.create(null, Uri.parse(uri));
                        }
                        return Pair.create(null, Uri.fromFile(new File(uri)));
                    } else {
                        return Pair.create(
                                Uri.parse(item.getSmPath(false)),
                                Uri.parse(item.getXlPath(false)));
                    }
                });
    }

    private void setupVRImage(VrPanoramaView vrView, Uri loUri, Uri hiUri) {
        // The high URI is used only if it is already decoded in memory. Otherwise the low one is
        // loaded, or the high one when there is no low one, as for local files.
        final Uri uri = (loUri == null || Fresco.getImagePipeline().isInBitmapMemoryCache(hiUri)) ? hiUri : loUri;
        // The bitmap handed to the panorama stays backed by mVrImageRef until the next loadBitmap
        // call or onStop closes it.
        loadBitmap(uri, (bitmap) -> {
            vrView.loadImageFromBitmap(bitmap,null);
        });
    }

    /**
     * Closes the previous panorama reference first, then fetches the decoded image through Fresco
     * with this view model as caller context. Results are delivered on the UI thread through the
     * immediate executor.
     */
    private void loadBitmap(Uri imageUri, final Consumer<Bitmap> cb)
    {
        CloseableReference.closeSafely(mVrImageRef);
        ImageRequest imageRequest =
                ImageRequestBuilder
                        .newBuilderWithSource(imageUri)
                        .build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource =
                imagePipeline.fetchDecodedImage(imageRequest, this);
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(
                    DataSource<CloseableReference<CloseableImage>> dataSource)
            {
                // Intermediate results are skipped; only the finished result is used, so the
                // panorama is loaded once per request.
                if (!dataSource.isFinished())
                {
                    return;
                }
                // This reference is kept open in mVrImageRef rather than closed here, so the
                // bitmap passed to the callback stays valid at least until the next load or
                // onStop.
                mVrImageRef = dataSource.getResult();
                CloseableImage closeableImage = mVrImageRef.get();
                // Decoded images that are not a CloseableBitmap are ignored, so the panorama keeps
                // whatever it showed before.
                if (!(closeableImage instanceof CloseableBitmap))
                    return;

                Bitmap bitmap = ((CloseableBitmap) closeableImage).getUnderlyingBitmap();
                cb.accept(bitmap);
            }

            @Override
            protected void onFailureImpl(
                    DataSource<CloseableReference<CloseableImage>> dataSource)
            {
                // Fetch failures only show a snackbar; the flat photo stays visible because
                // onLoadSuccess never runs.
                Throwable throwable = dataSource.getFailureCause();
                SnackbarHelper.showError(mContext, throwable);
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Only types 0, 2 and 4 query a stored local path, so a type 3 item always uses the server
     * paths. Every other type gets an empty result, which getLowHiImageUris then passes to
     * validateLocalPath.
     */
    private static Single<LocalPathItem> getLocalPathItem(ImageItem item) {
        if (item.getType() == 0
                || item.getType() == 2
                || item.getType() == 4) {
            final ImageModel imgModel = ImageModel.getInstance();
            return imgModel.queryLocalPath(item.getId());
        }
        return Single.just(LocalPathItem.buildEmptyResult());
    }

    private int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * Checks only that the list exists and that the position is below its size.
     */
    private boolean validCurrentPosition() {
        return mPhotoList != null && mPhotoList.size() > mCurrentPosition;
    }

    /**
     * For shared-with-me lists the info is taken from the item itself, with the item's address
     * copied in when it has one. Other lists read the DB copy, or with forceRefresh skip it and
     * pass ImageInfoItem.getEmptyItem() on. The flatMap then asks the server for any result whose
     * id is below 0. Errors are only logged, so the bound fields keep their last values.
     */
    public void getImageInfo(boolean forceRefresh) {
        if (!validCurrentPosition())
            return;

        final ImageItem item = getCurrentItem();
        Single.defer(new Callable<Single<ImageInfoItem>>() {
            @Override
            public Single<ImageInfoItem> call() throws Exception {
                if (ImageModel.isListSharedWithMe(mListSubjectId)) {
                    final ImageInfoItem ii = item.getImageInfoItem();
                    if (item.getAddress() != null) {
                        ii.setAddress(item.getAddress());
                    }
                    return Single.just(ii);
                } else {
                    if (forceRefresh) {
                        return Single.just(ImageInfoItem.getEmptyItem());
                    } else {
                        return ImageModel.getInstance().getImageInfoFromDb(item.getId());
                    }
                }
            }
        })
              .flatMap(imageInfoItem -> {
                  if (imageInfoItem.getId() < 0) {
                      return ImageModel.getInstance().getImageInfoFromServer(item.getId());
                  }
                  return Single.just(imageInfoItem);
              })
              .subscribeOn(SchedulerProvider.io())
              .observeOn(SchedulerProvider.ui())
              .subscribe(imageInfoItem -> setImageInfoItem(imageInfoItem),
                         e -> SynoLog.d(LOG_TAG, "getImageInfo error: " + e));
    }

    /**
     * The timestamp is converted once here; notifyChange refreshes every bindable getter, so date,
     * address and visibility update together.
     */
    private void setImageInfoItem(ImageInfoItem imageInfo) {
        mImageInfo = imageInfo;
        mDate = DateUtilities.convertTimestampToDate(imageInfo.getTime());

        notifyChange();
    }

    public boolean showBriefInfo() {
        return PrefHelper.getDisplayDateAndLocationInfo();
    }

    /**
     * Returns an empty string until info has loaded, so the bound view stays blank instead of
     * showing a default date.
     */
    @Bindable
    public String getDate() {
        if (mImageInfo == null) {
            return "";
        }
        return DateUtilities.getDateStringWithYear(mDate, true);
    }

    /**
     * Joins non-empty parts with commas, with at most three parts: country, state and county are
     * taken whenever set, and city through landmark only while fewer than three are taken.
     * Example: country, state, city and route set gives "country,state,city"; if country, state
     * and county are all set, no finer part is added.
     */
    @Bindable
    public String getAddress() {
        if (mImageInfo == null) {
            return "";
        }
        final List<String> addressNameList = new ArrayList<>();
        int hitCount = 0;
        if (!TextUtils.isEmpty(mImageInfo.getCountry())) {
            addressNameList.add(mImageInfo.getCountry());
            hitCount++;
        }
        if (!TextUtils.isEmpty(mImageInfo.getState())) {
            addressNameList.add(mImageInfo.getState());
            hitCount++;
        }
        if (!TextUtils.isEmpty(mImageInfo.getCounty())) {
            addressNameList.add(mImageInfo.getCounty());
            hitCount++;
        }
        if (!TextUtils.isEmpty(mImageInfo.getCity()) && hitCount < 3) {
            addressNameList.add(mImageInfo.getCity());
            hitCount++;
        }
        if (!TextUtils.isEmpty(mImageInfo.getTown()) && hitCount < 3) {
            addressNameList.add(mImageInfo.getTown());
            hitCount++;
        }
        if (!TextUtils.isEmpty(mImageInfo.getDistrict()) && hitCount < 3) {
            addressNameList.add(mImageInfo.getDistrict());
            hitCount++;
        }
        if (!TextUtils.isEmpty(mImageInfo.getVillage()) && hitCount < 3) {
            addressNameList.add(mImageInfo.getVillage());
            hitCount++;
        }
        if (!TextUtils.isEmpty(mImageInfo.getRoute()) && hitCount < 3) {
            addressNameList.add(mImageInfo.getRoute());
            hitCount++;
        }
        if (!TextUtils.isEmpty(mImageInfo.getLandmark()) && hitCount < 3) {
            addressNameList.add(mImageInfo.getLandmark());
        }
        return TextUtils.join(",", addressNameList);
    }

    /**
     * Shown only when geo albums are enabled, the brief-info preference is on, info has loaded,
     * and at least one of the nine parts that getAddress can join is non-empty.
     */
    @Bindable
    public boolean isShowAddress() {
        App.getContext().getSharedPreferences("setting_pref", Context.MODE_PRIVATE);
        if (!AlbumModel.isGeoAlbumEnabled()) {
            return false;
        }
        if (!showBriefInfo()) {
            return false;
        }
        if (mImageInfo == null) {
            return false;
        }

        if (TextUtils.isEmpty(mImageInfo.getCountry())
            && TextUtils.isEmpty(mImageInfo.getState())
            && TextUtils.isEmpty(mImageInfo.getCounty())
            && TextUtils.isEmpty(mImageInfo.getCity())
            && TextUtils.isEmpty(mImageInfo.getTown())
            && TextUtils.isEmpty(mImageInfo.getDistrict())
            && TextUtils.isEmpty(mImageInfo.getVillage())
            && TextUtils.isEmpty(mImageInfo.getRoute())
            && TextUtils.isEmpty(mImageInfo.getLandmark())) {
            return false;
        }

        return true;
    }

    /**
     * Shares a one-item list; the last argument is false for shared-with-me lists.
     */
    public void shareImage() {
        final ArrayList<ImageItem> imageItems = new ArrayList<>();
        imageItems.add(getCurrentItem());
        mContext.startActivity(ShareActivity.getIntent(mContext,
                imageItems, !ImageModel.isListSharedWithMe(mListSubjectId)));
    }

    /**
     * Shared-with-me lists pass the already loaded mImageInfo, because those items are not looked
     * up by id; other lists pass only the id and type.
     */
    public void openInfoPage() {
        if (ImageModel.isListSharedWithMe(mListSubjectId)) {
            mContext.startActivity(ImageInfoActivity.getStartIntentInSharedWithMe(mContext, mImageInfo, getCurrentItem().getType()));
        } else {
            mContext.startActivity(ImageInfoActivity.getStartIntent(mContext, getCurrentItem().getId(), getCurrentItem().getType()));
        }
    }

    /**
     * Queues the single current item on the io scheduler; downloadOrigFile is passed through to
     * DownloadTaskManager unchanged.
     */
    public void downloadImage(final boolean downloadOrigFile) {
        final ImageItem imageItem = getCurrentItem();
        final List<ImageItem> addList = new ArrayList<>();
        addList.add(imageItem);
        Completable.defer(() -> DownloadTaskManager.addPhotosToDownloadQueue(mContext, addList, downloadOrigFile))
                   .subscribeOn(SchedulerProvider.io())
                   .observeOn(SchedulerProvider.ui())
                   .subscribe(() -> SnackbarHelper.show(mContext,
                                                        R.string.start_downloading),
                              e -> SnackbarHelper.showError(mContext, e));
    }

    /**
     * Asks for confirmation, then runs the removal on the io scheduler. On success it dismisses
     * the progress dialog, reports the count (always 1 here), refreshes the manual album item for
     * list 2 and notifies the list stream, which emits again into setupAdapter and can end in
     * onEmpty. For list 7 it also finishes the activity.
     */
    public void deleteImage() {
        final List<Integer> itemIdList = new ArrayList<>();
        final List<ImageItem> itemList = new ArrayList<>();
        itemIdList.add(getCurrentItem().getId());
        itemList.add(getCurrentItem());
        final String message = ImageModel.getDeleteConfirmMessage(itemIdList.size());

        new AlertDialog.Builder(mContext).setTitle(R.string.delete).setMessage(message)
                     .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int whichButton) {
                             // The progress dialog is shown on the main thread before subscribing.
                             deleteProgressDialog.showIfNotShowing(((Activity) mContext).getFragmentManager());
                             Completable.defer(new Callable<CompletableSource>() {
                                 @Override
                                 public CompletableSource call() throws Exception {
                                     final ImageModel ivm = ImageModel.getInstance();
                                     // concatWith starts each step only after the previous one
                                     // completes, so a failure in removeItemsProcess skips the
                                     // album-specific removals and goes straight to the error
                                     // handler.
                                     if (mListSubjectId == 2) {
                                         return ivm.removeItemsProcess(itemList, itemIdList)
                                                 .concatWith(ivm.removeItemsFromManualAlbumInDb(mAlbumId, itemIdList))
                                                 .concatWith(ivm.removeItemsFromManualAlbum(itemList));
                                     }

                                     if (mListSubjectId == 1
                                         || mListSubjectId == 4) {
                                         return ivm.removeItemsProcess(itemList, itemIdList)
                                                 .concatWith(ivm.removeItemsFromSmartAlbumInDb(mAlbumCategory, mAlbumId, itemIdList))
                                                 .concatWith(ivm.removeItemsFromSmartAlbum(itemList));
                                     }

                                     if (mListSubjectId == 3) {
                                         return ivm.removeItemsProcess(itemList, itemIdList)
                                                 .concatWith(ivm.removeItemsFromSearch(itemList));
                                     }

                                     if (mListSubjectId == 6) {
                                         return ivm.removeItemsProcess(itemList, itemIdList)
                                                   .concatWith(ivm.removeItemsFromRecentlyAdded(itemList));
                                     }

                                     // Every other list id, including 0, 5 and 7, runs only the
                                     // common removal.
                                     return ivm.removeItemsProcess(itemList, itemIdList);
                                 }
                             })
                                    .subscribeOn(SchedulerProvider.io())
                                    .observeOn(SchedulerProvider.ui())
                                    .subscribe(() -> {
                                                   deleteProgressDialog.dismissIfShowing(((Activity)mContext).getFragmentManager());
                                                   SnackbarHelper.show(String.format(mContext
                                                                                             .getString(R.string.delete_items), itemIdList.size()));

                                                   // Update manualAlbum list
                                                   if (mListSubjectId == 2) {
                                                       AlbumModel.getInstance().getManualAlbumItem(mAlbumId);
                                                   }

                                                   // Makes the observed stream emit again so the pager
                                                   // drops the deleted item.
                                                   notifyListChange();

                                                   // finishProcess
                                                   if (mListSubjectId == 7) {
                                                       // List 7 is read once and not observed, so instead
                                                       // of refreshing it the screen posts a sticky
                                                       // RefreshForYouTabEvent and closes.
                                                       EventBus.getDefault().postSticky(RefreshForYouTabEvent.refresh());
                                                       ((BaseActivity) mContext).finish();
                                                   }
                                               }
                                            , new io.reactivex.functions.Consumer<Throwable>() {
                                                  @Override
                                                  public void accept(Throwable throwable) throws Exception {
                                                      // The progress dialog is dismissed on failure too,
                                                      // so it never stays on screen after an error.
                                                      deleteProgressDialog.dismissIfShowing(((Activity)mContext).getFragmentManager());
                                                      SnackbarHelper.showError(App.getContext(), throwable);
                                                  }
                                              });
                         }
                     })
                     .setNegativeButton(R.string.no, null).create().show();
    }

    /**
     * Uses the same ids as subscribeImageItems: 2, 1 or 4, 3 and 6 each notify their own list, and
     * every other id notifies the timeline list.
     */
    public void notifyListChange() {
        if (mListSubjectId == 2) {
            ImageModel.getInstance().notifyManualListChanged();
        }
        else if (mListSubjectId == 1 || mListSubjectId == 4) {
            ImageModel.getInstance().notifySmartListChanged();
        }
        else if (mListSubjectId == 3) {
            ImageModel.getInstance().notifySearchListChanged();
        }
        else if (mListSubjectId == 6) {
            ImageModel.getInstance().notifyRecentlyAddedListChanged();
        }
        else {
            ImageModel.getInstance().notifyTimelineListChanged();
        }
    }

    public int getListSubjectId() {
        return mListSubjectId;
    }

    /**
     * Removes the current item from mAlbumId after confirmation; on success it reports the count,
     * refreshes the album item for list 2, and calls onEmpty when mPhotoList is empty at that
     * moment.
     */
    public void removeItemsFromAlbum() {
        final List<Integer> itemIdList = new ArrayList<>();
        final List<ImageItem> itemList = new ArrayList<>();
        itemIdList.add(getCurrentItem().getId());
        itemList.add(getCurrentItem());

        DialogHelper.showConfirmDialogAndExecute(
                mContext,
                mContext.getString(R.string.remove_from_album_title),
                mContext.getString(R.string.remove_from_album_desc),
                R.string.str_remove,
                R.string.cancel,
                () -> ImageModel.getInstance().removeItemsFromAlbumProcess(mAlbumId, itemList, itemIdList),
                () -> {
                    SnackbarHelper.show(String.format(mContext
                            .getString(R.string.remove_items_from_album), itemList.size()));
                    tryRefreshAlbumContent();
                    if (mPhotoList.size() <= 0 && mDataChangeListener != null)
                        mDataChangeListener.onEmpty();
                },
                throwable -> SnackbarHelper.showError(App.getContext(), throwable));
    }

    /**
     * Opens AlbumChooserActivity with mode 1 and a one-id list in its extras.
     */
    public void chooseAlbumToAdd() {
        final ArrayList<Integer> itemIdList = new ArrayList<>();
        itemIdList.add(getCurrentItem().getId());
        final Intent intent = new Intent(mContext, AlbumChooserActivity.class);
        final Bundle b = new Bundle();
        b.putInt("mode", 1);
        b.putIntegerArrayList("id_list", itemIdList);
        intent.putExtras(b);
        mContext.startActivity(intent);
    }

    /**
     * Applies the bitmap only while the adapter still reports that position as needing SR.
     */
    public void ApplySuperResolution(int position, Bitmap sr){
        if(mPhotoPagerAdapter.isItemNeedSR(position))
            mPhotoPagerAdapter.applySRView(mViewPager, position, sr);
    }

    /**
     * Returns null when the position is out of range, for example position 3 in a 3-item list or
     * any position in an empty list.
     */
    public ImageItem getCurrentItem() {
        if (mCurrentPosition< 0 || mCurrentPosition >= mPhotoList.size()) {
            return null;
        }
        return mPhotoList.get(mCurrentPosition);
    }

    public void setDataChangeListener(DataChangeListener listener) {
        mDataChangeListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mOnViewTapListener = listener;
    }

    /**
     * Forwards taps from pages and from the 360 dark layer to the listener set by the screen, if
     * any.
     */
    @Override
    public void onViewTap() {
        if (mOnViewTapListener != null) {
            mOnViewTapListener.onViewTap();
        }
    }

    /**
     * Resolves the server video URL on io and hands it to an external player; any failure shows
     * the same play-error message.
     */
    @Override
    public void onPlayBtnTap() {
        Single.defer(() -> getVideoUri(getCurrentItem()))
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(this::playVideo, e -> {
                    SnackbarHelper.show(mContext, R.string.error_play_video);
                });

    }

    public interface OnViewTapListener {
        void onViewTap();
    }

    /**
     * Ignored while the live video is already released. Otherwise it marks a long press and, for a
     * live photo, releases the video, which setupLive turns into playback.
     */
    @Override
    public void onLongClick() {
        if (mIsLiveVideoReleased.getValue()) {
            return;
        }
        isLongClicking = true;
        if (getIsLivePhoto()) {
            mIsLiveVideoReleased.onNext(true);
        }
    }

    /**
     * Only a touch-up that ends a long press stops the video, so playback started by the live
     * button keeps running through ordinary taps.
     */
    @Override
    public void onTouchUp() {
        if (isLongClicking) {

            final ImageItem curItem = getCurrentItem();
            if (curItem.getType() == 5) {
                mIsLiveVideoReleased.onNext(false);
            }

            isLongClicking = false;
        }
    }

    /**
     * Builds the URL from the item's video info and conversion list; an empty URL fails the Single
     * with a RuntimeException. Strings containing ":/" are parsed as URIs, others are wrapped as
     * files, and an IOException while building the request becomes Single.error.
     */
    private static Single<Uri> getVideoUri(ImageItem item) {
        final ConnectionManager connMgr = ConnectionManager.getInstance();
        try {
            return connMgr.getVideoInfo(item.getId(), item.getPassphrase())
                          .map((ImageVo info) -> {
                              List<ImageVo.VideoConvert> videoConvertGroup = info.getAdditional().getVideoConvert();
                              String videoUrl = connMgr.getVideoUrl(item.getId(),
                                      item.getPassphrase(),
                                      videoConvertGroup,
                                      false);
                              if (TextUtils.isEmpty(videoUrl)) {
                                  throw new RuntimeException("videoUrl is empty!");
                              }
                              return videoUrl;
                          })
                          .map(url -> {
                              if (url.contains(":/")) {
                                  return Uri.parse(url);
                              }
                              return Uri.fromFile(new File(url));
                          });
        } catch (IOException e) {
            return Single.error(e);
        }
    }

    /**
     * Checks for a matching activity first, because startActivity with no match throws
     * ActivityNotFoundException; with none it shows the play error.
     */
    private void playVideo(Uri uri) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        List<ResolveInfo> list =
                mContext.getPackageManager().queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            mContext.startActivity(intent);
        } else {
            SnackbarHelper.show(mContext, R.string.error_play_video);
        }
    }


    /**
     * Sets the current item as cover of mAlbumId, then refreshes the album item (only for list 2)
     * so the new cover shows.
     */
    public void setItemAsAlbumCover() {
        Completable.defer(() -> {
            final ConnectionManager cm = ConnectionManager.getInstance();
            return cm.setAlbumCover(mAlbumId, getCurrentItem().getId());
        })
                   .subscribeOn(SchedulerProvider.io())
                   .observeOn(SchedulerProvider.ui())
                   .subscribe(() -> {
                       SnackbarHelper.show(mContext, R.string.set_cover_success);
                       tryRefreshAlbumContent();
                   }, e-> {
                       SnackbarHelper.showError(mContext, e);
                   });
    }

    /**
     * Sets the cover, then reads the category item again so the result carries the new cover. For
     * category 0 the result updates PersonModel and the stored person, and a sticky
     * ChangeCategoryCoverEvent is posted.
     */
    public void setItemAsCategoryCover() {
        Single.defer(() -> {
                  final ConnectionManager cm = ConnectionManager.getInstance();
                  return cm.setCategoryCover(mAlbumCategory, mAlbumId, getCurrentItem().getId())
                           .flatMap((ImageGroupItem imageGroupItem)
                                   -> cm.getCategoryItem(mAlbumCategory, mAlbumId));
              })
              .subscribeOn(SchedulerProvider.io())
              .observeOn(SchedulerProvider.ui())
              .subscribe(imageGroupItem -> {
                     SnackbarHelper.show(mContext, R.string.set_cover_success);
                     if (mAlbumCategory == 0) {
                         final PersonModel pm = PersonModel.getInstance();
                         pm.putPerson(imageGroupItem);
                         final AlbumModel am = AlbumModel.getInstance();
                         // The update is started without waiting for it; its result and errors are
                         // ignored.
                         am.updatePerson(imageGroupItem)
                           .subscribeOn(SchedulerProvider.ui())
                           .subscribe();
                         EventBus.getDefault().postSticky(new ChangeCategoryCoverEvent(imageGroupItem));
                     }
                 }, e-> {
                     SnackbarHelper.showError(mContext, e);
                 });
    }

    public void tryRefreshAlbumContent() {
        if (mListSubjectId == 2) {
            // Update manual album item
            AlbumModel.getInstance().getManualAlbumItem(mAlbumId);
        }
    }

    public void copyPhotoToOtherLib() {
        List<Integer> ids = new ArrayList<>();
        ids.add(getCurrentItem().getId());
        ImageModel.getInstance().copyPhotosToOtherLib(mContext, ids);
    }

    /**
     * Album mode needs both a known album id (not -1) and list 2; otherwise the editor starts with
     * only the item and list id.
     */
    public void editPhoto() {
        final Intent editIntent;

        final boolean canStartAlbumMode = (mAlbumId != -1) &&
                                          (mListSubjectId == 2);
        if (canStartAlbumMode) {
            editIntent = EditorActivity.getStartAlbumIntent(mContext, getCurrentItem(), mListSubjectId, mAlbumId);
        }
        else {
            editIntent = EditorActivity.getStartIntent(mContext, getCurrentItem(), mListSubjectId);
        }

        mContext.startActivity(editIntent);
    }

    /**
     * Wires the live-photo player through three subjects, each with distinctUntilChanged so
     * repeated values are ignored. Releasing loads the current item's video, or shows it at once
     * if it is already prepared and ready, then starts playback and locks paging. Un-releasing
     * pauses, rewinds, hides the spinner and unlocks paging.
     */
    private void setupLive() {
        mLiveVideoPlayer = createPlayer();

        mIsLiveVideoReleased
                .distinctUntilChanged()
                .subscribe(show -> {
                    // The activity's live view may be absent; then the change is dropped and the
                    // player stays untouched.
                    if (getLiveView() == null) {
                        return;
                    }
                    // Binds the player to the activity's view the first time the view is seen.
                    if ((mLiveVideoView = getLiveView()).getPlayer() == null) {
                        mLiveVideoView.setPlayer(mLiveVideoPlayer);
                    }
                    if (show) {
                        // For a new item the spinner shows and the video URI is fetched from the
                        // item's units off the UI thread; readiness is then reported through
                        // mLiveVideoPlayerState.
                        if (getCurrentItem().getId() != mPreparedLiveItemId) {
                            mIsLiveProgressBarVisible.onNext(true);
                            
                            Single.fromCallable(() -> getLiveVideoUri(getCurrentItem()))
                                    .subscribeOn(SchedulerProvider.io())
                                    .observeOn(SchedulerProvider.ui())
                                    .subscribe((uri) -> {
                                        // Uri.EMPTY is what getLiveVideoUri returns when no unit
                                        // has a video, so the released state is reset at once.
                                        if (Uri.EMPTY.equals(uri)) {
                                            SnackbarHelper.show("video not found!");
                                            mIsLiveVideoReleased.onNext(false);
                                        }
                                        else {
                                            mCurrentItemUri = uri;
                                            mLiveVideoPlayer.prepare(createDataSource(uri));
                                        }
                                    }, e -> {
                                        SnackbarHelper.showError(mContext, e);
                                        mIsLiveVideoReleased.onNext(false);
                                    });
                        } else if (mLiveVideoPlayerState.getValue() == Player.STATE_READY) {
                            mPreparedLiveItemId = getCurrentItem().getId();
                            mIsLiveProgressBarVisible.onNext(false);
                            setLiveVideoViewVisible(true);
                        }
                        mLiveVideoPlayer.setPlayWhenReady(true);
                        // Locks paging so a swipe cannot change the item while its video plays.
                        mViewPager.setLocked(true);
                    }
                    else {
                        // The video is only hidden when it was revealed, which is what leaves the
                        // pager INVISIBLE.
                        if (mViewPager.getVisibility() == View.INVISIBLE) {
                            setLiveVideoViewVisible(false);
                        }
                        mLiveVideoPlayer.setPlayWhenReady(false);
                        // Rewinds so the next release plays from the start.
                        mLiveVideoPlayer.seekToDefaultPosition();
                        mIsLiveProgressBarVisible.onNext(false);
                        mViewPager.setLocked(false);
                    }
                }, (t) -> {
                });

        // Acts only while released: buffering shows the spinner, ready records the item as
        // prepared and reveals the video, and ended un-releases, which rewinds.
        mLiveVideoPlayerState
                .distinctUntilChanged()
                .subscribe((state) -> {
                    if (getLiveView() == null) {
                        return;
                    }

                    if (mIsLiveVideoReleased.getValue()) {
                        if (state == Player.STATE_BUFFERING) {
                            mIsLiveProgressBarVisible.onNext(true);
                        } else if (state == Player.STATE_READY) {
                            mPreparedLiveItemId = getCurrentItem().getId();
                            mIsLiveProgressBarVisible.onNext(false);
                            setLiveVideoViewVisible(true);
                        } else if (state == Player.STATE_ENDED) {
                            mIsLiveVideoReleased.onNext(false);
                        }
                    }
                });


        // Turns each distinct spinner value into a binding refresh of isLiveProgressBarVisible.
        mIsLiveProgressBarVisible
                .distinctUntilChanged()
                .subscribe(show -> notifyPropertyChanged(BR.isLiveProgressBarVisible));
    }

    /**
     * Cross-fades by animating the pager over the video view for 200 ms. Showing makes the video
     * view opaque first and fades the pager out to INVISIBLE; hiding makes the pager visible
     * first, fades it in, and makes the video view transparent at the end.
     */
    private void setLiveVideoViewVisible(boolean visible) {
        if (visible) {
            mLiveVideoView.setAlpha(1.0f);
        }
        else {
            mViewPager.setVisibility(View.VISIBLE);
        }
        mViewPager.animate()
                .alpha(visible ? 0.0f : 1.0f)
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mViewPager.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
                        if (!visible) {
                            mLiveVideoView.setAlpha(0.0f);
                        }
                    }
                });
    }

    /**
     * Builds the unit's download URL with the item's passphrase and parses it as is.
     */
    private Uri getRawLiveVideoUri(Unit u, String passphrase) {
        return Uri.parse(ConnectionManager.getInstance().getDownloadUnitUrl(u.id, passphrase));
    }

    /**
     * Blocking network call, so it is only called from the io scheduler. It returns the URL of the
     * first unit whose liveType is "video", or Uri.EMPTY when no unit matches.
     */
    private Uri getLiveVideoUri(ImageItem imageItem) throws IOException {
        Uri targetUri = Uri.EMPTY;
        List<Unit> units = ConnectionManager.getInstance().getUnits(imageItem.getId(), imageItem.getPassphrase());
        for (Unit u : units) {
            if ("video".equals(u.liveType)) {
                targetUri = getRawLiveVideoUri(u, imageItem.getPassphrase());
                break;
            }
        }
        if (Uri.EMPTY.equals(targetUri)) {
            Log.e("mdev", "video not found!");
        }
        return targetUri;
    }

    /**
     * Toggles the released state; setupLive does the actual loading, playing or stopping.
     */
    public void onClickLivePhotoButton(View view) {
        mIsLiveVideoReleased.onNext(!mIsLiveVideoReleased.getValue());
    }

    /**
     * An applied enhancement makes a type 5 item no longer count as live.
     */
    @Bindable
    public boolean getIsLivePhoto() {
        final ImageItem imageItem = getCurrentItem();
        if (imageItem == null) {
            return false;
        }
        return imageItem.getType() == 5
               && !imageItem.isEnhancementApplied();
    }

    @Bindable
    public boolean getIsLiveProgressBarVisible() {
        // Reads the current subject value, which always exists because the subject starts with
        // false.
        return mIsLiveProgressBarVisible.getValue();
    }

    /**
     * The listener feeds every state change into mLiveVideoPlayerState. On error, when the cause's
     * cause is an SSLException and a URI was loaded, the video is handed to an external player
     * instead; in every case the spinner and the released state are reset afterwards.
     */
    private SimpleExoPlayer createPlayer() {
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(mContext).setTrackSelector(trackSelector).build();
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                mLiveVideoPlayerState.onNext(playbackState);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                if (error.getCause().getCause() instanceof SSLException && mCurrentItemUri != null) {
                    playVideo(mCurrentItemUri);
                } else {
                    Player.EventListener.super.onPlayerError(error);
                    SnackbarHelper.show(mContext, R.string.error_play_video);
                }

                mIsLiveProgressBarVisible.onNext(false);
                mIsLiveVideoReleased.onNext(false);
            }
        });
        return player;
    }

    /**
     * Casts the context to SinglePhotoActivity; its liveView may be null, and the callers treat
     * that as nothing to do.
     */
    private PlayerView getLiveView() {
        return ((SinglePhotoActivity)mContext).liveView;
    }

    /**
     * Creates a progressive single-file source for the URI, with a user agent built from the
     * package name.
     */
    private MediaSource createDataSource(Uri uri) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory
                = new DefaultDataSourceFactory(mContext, Util.getUserAgent(mContext, mContext.getPackageName()), bandwidthMeter);
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }

    /**
     * Exposes the subject itself, so the screen can both observe it and push values into it.
     */
    public BehaviorSubject<Boolean> getLiveVideoReleasedData() {
        return mIsLiveVideoReleased;
    }

    public BehaviorSubject<Integer> getPlayerStateData() {
        return mLiveVideoPlayerState;
    }

    /**
     * Copies the new cache key, enhancement flag and orientations into the current item and
     * redraws its page, which is found by the (position, id) tag. It then stores the key in the DB
     * on io and, back on the UI thread, patches the same item in the list matching mListSubjectId,
     * publishes the current item again and notifies that list. Position and id are captured first,
     * so the patch targets the edited item even if the page changes meanwhile.
     */
    public void reloadImage(ImageInfoItem imageInfo) {
        final int curPosition = mCurrentPosition;
        final int photoId = getCurrentItem().getId();
        final String cacheKey = imageInfo.getCacheKey();
        final boolean enhancementApplied = imageInfo.isEnhancementApplied();
        final int orientation = imageInfo.getOrientation();
        final int originOrienation = imageInfo.getOrientationOriginal();
        getCurrentItem().setCacheKey(cacheKey);
        getCurrentItem().setEnhancementApplied(enhancementApplied);
        getCurrentItem().setOrientation(orientation);
        getCurrentItem().setOrientationOriginal(originOrienation);

        final View view = mViewPager.findViewWithTag(Pair.create(curPosition, photoId));
        mPhotoPagerAdapter.reloadCurrentImage(view);

        // Update ImageItem in DB, Timeline and Album with new CacheKey
        final ImageModel imgModel = ImageModel.getInstance();
        Completable.fromAction(() -> imgModel.updateCacheKeyInDB(photoId, enhancementApplied, cacheKey))
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(() -> {
                    switch (mListSubjectId) {
                        case 2: {
                            final ImageModel ivm = ImageModel.getInstance();
                            ivm.updateCacheKeyInManualAlbum(curPosition, photoId, enhancementApplied, cacheKey);
                            mCurImageItemData.postValue(getCurrentItem());
                            notifyListChange();
                            break;
                        }
                        case 1:
                        case 4: {
                            final ImageModel ivm = ImageModel.getInstance();
                            ivm.updateCacheKeyInSmartAlbum(curPosition, photoId, enhancementApplied, cacheKey);
                            // Smart lists also post a sticky ChangeCategoryCoverEvent that carries
                            // only the album id and the new cache key.
                            ImageGroupItem igi = new ImageGroupItem.Builder()
                                                           .id(mAlbumId)
                                                           .cacheKey(cacheKey)
                                                           .build();
                            EventBus.getDefault().postSticky(new ChangeCategoryCoverEvent(igi));
                            mCurImageItemData.postValue(getCurrentItem());
                            notifyListChange();
                            break;
                        }
                        case 3: {
                            final ImageModel ivm = ImageModel.getInstance();
                            ivm.updateCacheKeyInSearch(curPosition, photoId, enhancementApplied, cacheKey);
                            mCurImageItemData.postValue(getCurrentItem());
                            notifyListChange();
                            break;
                        }
                        case 6: {
                            final ImageModel ivm = ImageModel.getInstance();
                            ivm.updateCacheKeyInRecentlyAdded(curPosition, photoId, enhancementApplied, cacheKey);
                            mCurImageItemData.postValue(getCurrentItem());
                            notifyListChange();
                            break;
                        }
                        default: {
                            final ImageModel ivm = ImageModel.getInstance();
                            ivm.updateCacheKeyInTimeline(curPosition, photoId, enhancementApplied, cacheKey);
                            mCurImageItemData.postValue(getCurrentItem());
                            notifyListChange();
                            break;
                        }
                    }
                });
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    public void notifyCurImageItemDataChange() {
        mCurImageItemData.setValue(getCurrentItem());
    }

    public LiveData<ImageItem> getCurImageItemData() {
        return mCurImageItemData;
    }

    /**
     * Reports false when there is no current item.
     */
    @Bindable
    public boolean isEnhancementApplied() {
        return getCurrentItem() != null
               ? getCurrentItem().isEnhancementApplied()
               : false;
    }

    /**
     * Parcelable state that writes mCurrentPosition after the base State fields; writeToParcel and
     * the Parcel constructor must read and write in the same order.
     */
    private static class SinglePhotoState extends State {
        public static Parcelable.Creator<SinglePhotoState> CREATOR = new Parcelable.Creator<SinglePhotoState>() {
            @Override
            public SinglePhotoState createFromParcel(Parcel in) {
                return new SinglePhotoState(in);
            }

            @Override
            public SinglePhotoState[] newArray(int size) {
                return new SinglePhotoState[0];
            }
        };
        private final int mCurrentPosition;

        SinglePhotoState(Parcel source) {
            super(source);
            mCurrentPosition = source.readInt();
        }

        SinglePhotoState(SinglePhotoVM vm) {
            super(vm);
            // Reads the view model's position when the state is created, so the state records the
            // page shown at save time.
            mCurrentPosition = vm.getCurrentPosition();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(mCurrentPosition);
        }

        int getCurrentPosition() {
            return mCurrentPosition;
        }
    }
}
