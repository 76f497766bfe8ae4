/*
 * Supplies the pages of a ViewPager photo slideshow, one inflated view per entry of the view
 * model's mPhotoList, and decides how each page's image is loaded. instantiateItem binds a page
 * and calls setupImage, which looks up a local copy off the UI thread and shows it with Glide, or
 * else falls back to setupRemoteImage, which has Fresco show a small thumbnail and then an XL one.
 * On the page at mCurrentPos, when needDoSR allows it, a successful small-thumbnail load starts an
 * SRImageTask; the activity receives the result and hands it back through applySRView. Pages are
 * found again by a (position, id) Pair tag, and each item's SR status goes to 0 on create or
 * destroy, to 1 on a finished remote load, and to 2 once a super-resolved bitmap is applied.
 */
package com.zalvono.moments.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.listener.BaseRequestListener;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zalvono.moments.R;
import com.zalvono.moments.databinding.ContentSinglePhotoBinding;
import com.zalvono.moments.model.ImageModel;
import com.zalvono.moments.model.ThumbCacheManager;
import com.zalvono.moments.model.item.ImageItem;
import com.zalvono.moments.model.item.LocalPathItem;
import com.zalvono.moments.util.NetworkUtil;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SynoLog;
import com.zalvono.moments.view.SinglePhotoActivity;
import com.zalvono.moments.viewmodel.SinglePhotoVM;
import com.zalvono.moments.viewmodel.item.ImageItemVM;
import com.zalvono.moments.widget.MyOnPhotoDoubleTapListener;
import com.zalvono.moments.widget.MyPhotoDraweeView;
import com.zalvono.synoml.super_resolution.SRWorkspace;

import io.reactivex.Single;

import java.io.File;
import java.util.concurrent.Callable;

import me.relex.photodraweeview.PhotoDraweeView;

/**
 * {@link androidx.viewpager.widget.PagerAdapter} that
 * show photos in detailed view slideshow.
 */
public class PhotoViewPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    private static final String LOG_TAG = "PhotoViewPagerAdapter";

    /**
     * Cast to SinglePhotoActivity by the SR indicator methods and SRImageTask, so it must be that
     * activity for those paths to work.
     */
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Source of mPhotoList; page positions everywhere in this adapter index into that list.
     */
    private SinglePhotoVM mViewModel;
    /**
     * May be null; every forwarding lambda checks it before calling.
     */
    private OnViewTapListener mOnViewTapListener;

    /**
     * Starts at -1, so no page matches it and the SR branch in setupRemoteImage is skipped until
     * setCurrentPos is called.
     */
    private int mCurrentPos = -1;
    /**
     * Written by the small request's postprocessor and read by that request's success listener to
     * start the SR task. It is cleared before each SR-eligible load.
     */
    private Bitmap mCacheLowResImg = null;
    /**
     * Latest SR task started; cancelSRThread only reaches this one, and earlier tasks are no
     * longer referenced.
     */
    public SRImageTask mSRThread = null;

    /**
     *  Constructor
     *
     * @param context
     * @param vm SinglePhotoVM
     */
    public PhotoViewPagerAdapter(Context context, SinglePhotoVM vm) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mViewModel = vm;
    }

    /**
     * Set OnViewTapListener.
     * @param listener
     */
    public void setOnViewTapListener(OnViewTapListener listener) {
        mOnViewTapListener = listener;
    }

    @Override
    public int getCount() {
        // The page count follows the list size, so the list must not change without
        // notifyDataSetChanged.
        return mViewModel.mPhotoList.size();
    }

    /**
     * Builds one page: it binds an ImageItemVM, wires the gesture callbacks, starts the image
     * load, tags the view and adds it to the container. The returned view is the key object that
     * isViewFromObject and getItemPosition receive.
     */
    @NonNull
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View instantiateItem(@NonNull ViewGroup container, int position) {
        // The status is reset so that a re-created page can pass isItemNeedSR again.
        final ImageItem mediaItem = mViewModel.mPhotoList.get(position);
        // reset super resolution status
        mediaItem.setSRStatus(0);

        // attachToRoot is false because the view is added explicitly with container.addView at the
        // end.
        View photoView = mLayoutInflater.inflate(R.layout.content_single_photo, container, false);
        // inflate view and setup view model
        final ImageItemVM itemVM = new ImageItemVM();
        final ImageView errorIndicator = photoView.findViewById(R.id.error_indicator);
        errorIndicator.setVisibility(View.GONE);

        ContentSinglePhotoBinding binding = ContentSinglePhotoBinding.bind(photoView);
        binding.setViewModel(itemVM);
        itemVM.setItem(mViewModel.mPhotoList.get(position));
        binding.executePendingBindings();
        // setup image
        final MyPhotoDraweeView draweeView = photoView.findViewById(com.zalvono.moments.cn.R.id.large_photo);
        // Double-tap zoom is handled by the photo view's own attacher, not forwarded to the
        // listener.
        draweeView.setOnDoubleTapListener(new MyOnPhotoDoubleTapListener(draweeView.getAttacher()));
        draweeView.setOnViewTapListener((view, x, y) -> {
            if (mOnViewTapListener != null) {
                mOnViewTapListener.onViewTap();
            }
        });

        draweeView.setOnLongClickListener(view -> {
            if (mOnViewTapListener != null) {
                mOnViewTapListener.onLongClick();
            }
            // Returning false leaves the long press unconsumed by this listener.
            return false;
        });

        draweeView.setOnTouchUpListener(() -> {
            if (mOnViewTapListener != null) {
                mOnViewTapListener.onTouchUp();
            }
        });


        // The load runs asynchronously, so its callbacks may land after this method has returned.
        setupImage(itemVM, draweeView, errorIndicator, position);

        ImageView playBtn = photoView.findViewById(R.id.play_btn);
        playBtn.setOnClickListener(v -> {
            if (mOnViewTapListener != null) {
                mOnViewTapListener.onPlayBtnTap();
            }
        });

        // use pair as photoView tag for purpose of identifying item
        photoView.setTag(new Pair<>(position, mediaItem.getId()));

        // add view to view pager
        container.addView(photoView);

        // The same view instance is returned and added, which is what the identity check in
        // isViewFromObject relies on.
        return photoView;
    }

    /**
     * Queries the item's local path on the io scheduler and handles the result on the UI thread. A
     * valid path is loaded with Glide. An invalid path, a query error or a Glide failure each lead
     * to setupRemoteImage.
     */
    private void setupImage(final ImageItemVM itemVM, final PhotoDraweeView draweeView, final ImageView errorIndicator, int position) {
        // query local path item
        Single.defer(new Callable<Single<LocalPathItem>>() {
            @Override
            public Single<LocalPathItem> call() throws Exception {
                // Runs inside defer, so the type check and query happen on the io thread at
                // subscribe time rather than on the caller's thread.
                ImageItem item = itemVM.getItem();
                // only types 0, 2 and 4 may have a local copy
                if (item.getType() == 0
                        || item.getType() == 2
                        || item.getType() == 4) {
                    return ImageModel.getInstance().queryLocalPath(itemVM.getItem().getId());
                }
                // For other types an empty LocalPathItem still reaches validateLocalPath below.
                return Single.just(LocalPathItem.buildEmptyResult());
            }
        }).subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(localPathItem -> {
                    // setup local image
                    boolean path_valid = ImageModel.getInstance().validateLocalPath(localPathItem, itemVM.getItem());
                    // Stores the validity on the item so that other code reading the item sees it.
                    itemVM.getItem().setIsLocalPathValid(path_valid);

                    // only notify when this item is the current one
                    if (itemVM.getItem().getId() == mViewModel.getCurrentItem().getId()) {
                        // Items are compared by id, so a neighbouring page that finishes loading
                        // in the background does not trigger a refresh of the current-item data.
                        mViewModel.notifyCurImageItemDataChange();
                    }

                    if (!path_valid) {
                        // error occurs, and setup remote image
                        setupRemoteImage(itemVM, draweeView, errorIndicator, position);
                    } else {
                        String orig_path = localPathItem.getUri();
                        Log.d("devlog", "local path: " + orig_path);
                        Uri local_uri = orig_path.contains(":/") ?
                                Uri.parse(orig_path) : Uri.fromFile(new File(orig_path));
                        Glide.with(mContext)
                                .load(local_uri)
                                .asBitmap()
                                .listener(new RequestListener<Uri, Bitmap>() {
                                    @Override
                                    public boolean onException(Exception e, Uri model, Target<Bitmap> target, boolean isFirstResource) {
                                        // Returning true tells Glide that this listener handled
                                        // the failure, so the remote path takes over.
                                        setupRemoteImage(itemVM, draweeView, errorIndicator, position);
                                        return true;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Uri model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        // Passes the bitmap size to the photo view for zoom
                                        // scaling; returning false lets Glide still set the bitmap
                                        // on the view.
                                        draweeView.update(resource.getWidth(), resource.getHeight());
                                        return false;
                                    }
                                })
                                .into(draweeView);
                    }
                }, throwable -> {
                    // error occurs, and setup remote image
                    setupRemoteImage(itemVM, draweeView, errorIndicator, position);
                });
    }

    /**
     * Shows the error indicator when neither the XL (1) nor the SL (3) thumbnail is ready.
     * Otherwise it builds a Fresco controller whose low-res request is the SL thumbnail and whose
     * main request is the XL one, and it adds SR hooks when the page is current.
     */
    final void setupRemoteImage(final ImageItemVM itemVM, final PhotoDraweeView draweeView, final ImageView errorIndicator, final int position) {
        ImageItem item = itemVM.getItem();
        // thumb type 1 is xl, 3 is sl
        if (!item.isThumbReady(1) && !item.isThumbReady(3)) {
            // neither xl nor sl is ready. show error
            setErrorIndicator(itemVM, errorIndicator);
            // No controller is set here, so the view keeps whatever it showed before.
            return;
        }

        ImageRequest lowResImageRequest = null;
        ImageRequest highResImageRequest = null;

        // Default XL listener: a finished XL load marks the item's SR status 1, which isItemNeedSR
        // then rejects.
        BaseRequestListener setSuccess = new BaseRequestListener() {
            @Override
            public void onRequestSuccess(ImageRequest request, String requestId, boolean isPrefetch) {
                super.onRequestSuccess(request, requestId, isPrefetch);
                mViewModel.mPhotoList.get(position).setSRStatus(1);
            }
        };

        BaseRequestListener xlSetFinish = setSuccess;
        BasePostprocessor xlPostProcess = null;
        BaseRequestListener slSetFinish = null;
        // All three must hold: the page is current, SL is ready, and needDoSR is true. For
        // example, the current page on mobile data with SR enabled takes this branch, while on
        // Wi-Fi with XL ready it does not.
        if (position == mCurrentPos && item.isThumbReady(3) && needDoSR(item)) {
            mCacheLowResImg = null;
            xlPostProcess = new BasePostprocessor() {
                @Override
                public void process(Bitmap bitmap) {
                    super.process(bitmap);
                    // Keeps a bitmap made from the processed frame so that the success listener
                    // can hand it to the SR task.
                    mCacheLowResImg = Bitmap.createBitmap(bitmap);
                }
            };

            slSetFinish = new BaseRequestListener() {
                @Override
                public void onRequestSuccess(ImageRequest request, String requestId, boolean isPrefetch) {
                    super.onRequestSuccess(request, requestId, isPrefetch);
                    // Reports the access to ThumbCacheManager with the finished request.
                    ThumbCacheManager.getInstance().onThumbAccessed(request);
                    if (isItemNeedSR(position)) {
                        // Uses the bitmap captured by the postprocessor, which runs on the same
                        // request before success is reported.
                        mSRThread = new SRImageTask(position, mCacheLowResImg);
                        mSRThread.execute();
                    }
                }
            };
            xlSetFinish = new BaseRequestListener() {
                @Override
                public void onRequestSuccess(ImageRequest request, String requestId, boolean isPrefetch) {
                    super.onRequestSuccess(request, requestId, isPrefetch);
                    // Once XL has arrived the SR result is no longer needed, so the running task
                    // is cancelled before the status moves to 1.
                    cancelSRThread();
                    mViewModel.mPhotoList.get(position).setSRStatus(1);
                }
            };
        }

        // load sl first
        lowResImageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(itemVM.getSmPath()))
                .setPostprocessor(xlPostProcess)
                .setRequestListener(slSetFinish)
                .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                .build();

        // load xl according to item thumb state.
        if (item.isThumbReady(1)) {
            // Without a ready XL thumbnail the main request stays null and the controller shows
            // only the SL image.
            highResImageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(itemVM.getXlPath()))
                    .setRequestListener(xlSetFinish)
                    .build();
        }

        // Reusing the old controller lets Fresco recycle it. setRetainImageOnFailure keeps the
        // last shown image if a request fails.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(draweeView.getController())
                .setLowResImageRequest(lowResImageRequest)      // SL
                .setImageRequest(highResImageRequest)           // XL
                .setRetainImageOnFailure(true)
                .setAutoPlayAnimations(true)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {

                    @Override
                    public void onFinalImageSet(String s, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                        super.onFinalImageSet(s, imageInfo, animatable);
                        // Fresco may report no image info; in that case the view's dimensions are
                        // left unchanged.
                        if (imageInfo == null) {
                            return;
                        }
                        draweeView.update(imageInfo.getWidth(), imageInfo.getHeight());
                    }
                })
                .build();

        draweeView.setController(controller);
    }

    /**
     * A fallback XL path containing "converting" shows the loading drawable, and any other path
     * shows the failure drawable.
     */
    private void setErrorIndicator(final ImageItemVM itemVM, final ImageView errorIndicator) {
        // show error image
        if (itemVM.getItem().getXlPath(false).contains("converting")) {
            errorIndicator.setImageResource(R.drawable.default_loading_xl);
        } else {
            errorIndicator.setImageResource(R.drawable.default_fail_xl);
        }
        errorIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Both requests read the small thumbnail path. The main request's postprocessor swaps the
     * decoded pixels for superResImg, so the view displays the super-resolved bitmap at that
     * bitmap's size.
     */
    private void setupSuperResImage(final ImageItemVM itemVM, final PhotoDraweeView draweeView, Bitmap superResImg) {
        ImageRequest lowResImageRequest;
        ImageRequest highResImageRequest;

        BasePostprocessor basePostprocessor = null;
        if (superResImg != null) {
            basePostprocessor = new SRImgPostprocessor(superResImg);
        }

        lowResImageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(itemVM.getSmPath()))
                .build();

        // If superResImg is null no postprocessor is attached and the main request simply shows
        // the small thumbnail again.
        highResImageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(itemVM.getSmPath()))
                .setPostprocessor(basePostprocessor)
                .build();

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(lowResImageRequest)
                .setImageRequest(highResImageRequest)
                .setRetainImageOnFailure(true)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {

                    @Override
                    public void onFinalImageSet(String s, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                        super.onFinalImageSet(s, imageInfo, animatable);
                        if (imageInfo == null) {
                            return;
                        }
                        draweeView.update(imageInfo.getWidth(), imageInfo.getHeight());
                    }
                })
                .build();

        draweeView.setController(controller);
    }

    /**
     * The view is found by equality of a fresh Pair with the page tag, so a page that was
     * destroyed or moved to another position is not found, and the call returns silently.
     */
    public void applySRView(ViewPager viewPager, final int key, Bitmap superResImg) {
        View v = viewPager.findViewWithTag(new Pair<>(key, mViewModel.mPhotoList.get(key).getId()));
        if (superResImg == null || v == null) { return; }

        synchronized (v) {
            // inflate view and setup view model
            final ImageItemVM itemVM = new ImageItemVM();
            itemVM.setItem(mViewModel.mPhotoList.get(key));

            final PhotoDraweeView draweeView = v.findViewById(com.zalvono.moments.cn.R.id.large_photo);
            setupSuperResImage(itemVM, draweeView, superResImg);

            draweeView.refreshDrawableState();

            // Status 2 makes isItemNeedSR false, so the item is not super-resolved again until the
            // status is reset.
            mViewModel.mPhotoList.get(key).setSRStatus(2);
            showSRIndicator();
        }
    }

    /**
     * Throws ClassCastException if mContext is not a SinglePhotoActivity; the same applies to
     * hideSRIndicator.
     */
    public void showSRIndicator() {
        ((SinglePhotoActivity)mContext).setSRIconVisibility(true);
    }

    public void hideSRIndicator() {
        ((SinglePhotoActivity)mContext).setSRIconVisibility(false);
    }

    /**
     * Returns true when the preference (default true) is on and either there is no Wi-Fi or the XL
     * thumbnail is missing. For example, Wi-Fi plus a ready XL gives false, and Wi-Fi plus a
     * missing XL gives true.
     */
    public boolean needDoSR(ImageItem item) {
        boolean wifiConnected = NetworkUtil.isWifiConnected(mContext);
        boolean srEnabled = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("enable_super_resolution", true);

        return (!wifiConnected || !item.isThumbReady(1)) && srEnabled;
    }

    /**
     * Only items with SR status 0 and type 0 that are not GIFs qualify.
     */
    public boolean isItemNeedSR(int position) {
        ImageItem imageItem = mViewModel.mPhotoList.get(position);

        return imageItem.getSRStatus() == 0
                && imageItem.getType() == 0
                && !imageItem.isGifFormat();
    }

    /**
     * A task that is cancelled either skips the work, if not yet started, or has its result
     * dropped in onPostExecute.
     */
    public void cancelSRThread() {
        if (mSRThread != null) {
            mSRThread.cancel(true);
        }
    }

    /**
     * Starts SR from outside the load flow, using the small thumbnail already decoded for the page
     * at position; nothing happens if no bitmap is available.
     */
    public void executeSR(ViewPager viewPager, int position) {
        if (isItemNeedSR(position)) {
            Bitmap bitmap = fetchLRImage(viewPager, position);
            if (bitmap != null) {
                mSRThread = new SRImageTask(position, bitmap);
                mSRThread.execute();
            }
        }
    }

    /**
     * Asks the Fresco pipeline for the decoded small thumbnail of the page and reads getResult at
     * once. A result that is not yet available, a page that is not found, or a non-bitmap image
     * all give null.
     */
    private Bitmap fetchLRImage(ViewPager viewPager, int position) {
        View view = viewPager.findViewWithTag(new Pair<>(position, mViewModel.mPhotoList.get(position).getId()));

        if (view == null) {
            SynoLog.d(LOG_TAG, "failed to get LR image!");
            return null;
        } else {
            PhotoDraweeView draweeView = view.findViewById(com.zalvono.moments.cn.R.id.large_photo);
            ImageItemVM itemVM = new ImageItemVM();
            itemVM.setItem(mViewModel.mPhotoList.get(position));

            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(itemVM.getSmPath())).build();
            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco
                    .getImagePipeline()
                    .fetchDecodedImage(imageRequest, draweeView);
            CloseableReference<CloseableImage> imageReference = dataSource.getResult();

            try {
                if (imageReference != null) {
                    CloseableImage image = imageReference.get();
                    if (image instanceof CloseableBitmap) {
                        // The bitmap returned is a copy of the one behind the CloseableReference,
                        // so the reference can be closed by this method.
                        Bitmap underlying = ((CloseableBitmap) image).getUnderlyingBitmap();
                        // Copies the bitmap so that it outlives the reference closed in the
                        // finally block.
                        return underlying.copy(underlying.getConfig(), false);
                    }
                }
            } finally {
                // Runs on every path, including the early return above, so the pipeline reference
                // and data source are released.
                CloseableReference.closeSafely(imageReference);
                dataSource.close();
            }
        }
        return null;
    }

    /**
     * Postprocessor that ignores the source bitmap and returns a new pipeline bitmap sized and
     * filled from srImg.
     */
    public class SRImgPostprocessor extends BasePostprocessor {
        private Bitmap srImg = null;
        SRImgPostprocessor(Bitmap srBitmap) {
            srImg = srBitmap;
        }

        @Override
        public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
            // A null return leaves no processed output.
            if (srImg == null) { return null; }

            // The pixel buffer holds width × height ints; for example, 2000 × 1500 gives 3,000,000
            // ints, about 12 MB.
            int width = srImg.getWidth();
            int height = srImg.getHeight();

            // all pixels
            int[] pixels = new int[width * height];
            CloseableReference<Bitmap> bitmapRef = bitmapFactory.createBitmap(width, height);
            Bitmap destBitmap = bitmapRef.get();

            try {
                srImg.getPixels(pixels, 0, width, 0, 0, width, height);
                destBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                // The clone is returned before the finally block closes the original reference, so
                // the caller's reference stays valid.
                return CloseableReference.cloneOrNull(bitmapRef);
            } finally {
                CloseableReference.closeSafely(bitmapRef);
            }
        }
    }

    /**
     * Runs SRWorkspace.getSuperResolution on a background thread and passes the result, with the
     * source position, to the activity's onSuperResolution.
     */
    public class SRImageTask extends AsyncTask<Void, Void, Bitmap> {
        private int srcPosition = 0;
        private Bitmap srcImg = null;

        SRImageTask(int pos, Bitmap img) {
            this.srcPosition = pos;
            srcImg = img;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            if (isCancelled()) {
                return null;
            }
            return SRWorkspace.getSuperResolution(srcImg);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A result from a cancelled task is dropped.
            if (isCancelled()) {
                return;
            }
            ((SinglePhotoActivity)mContext).onSuperResolution(srcPosition, bitmap);
        }
    }

    /**
     * Must be set before pages are created or reloadCurrentImage is called, because both rely on
     * mCurrentPos.
     */
    public void setCurrentPos(int pos) {
        mCurrentPos = pos;
    }

    /**
     * Called after notifyDataSetChanged. It keeps the tagged position if the same id is still
     * there, searches the list by id otherwise, and returns POSITION_NONE if the id is gone. For
     * example, tag (3, 42) with item 42 now at index 2 returns 2.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        Pair tagInfo = (Pair) ((View) object).getTag();
        int position = (int) tagInfo.first;
        int itemId = (int) tagInfo.second;
        if (position >= 0 &&
                position < mViewModel.mPhotoList.size() &&
                mViewModel.mPhotoList.get(position).getId() == itemId) {
            return position;
        }

        // Position doesn't match the item, find the new position by ID
        for (int i = 0; i < mViewModel.mPhotoList.size(); i++) {
            if (mViewModel.mPhotoList.get(i).getId() == itemId) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page object is the view itself.
        return view == object;
    }

    /**
     * The bounds check covers a list that shrank before the page was destroyed; the reset lets the
     * item be super-resolved again later.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        if (mViewModel.mPhotoList != null && position >= 0 && position < mViewModel.mPhotoList.size()) {
            mViewModel.mPhotoList.get(position).setSRStatus(0);
        }
    }

    /**
     * v must be the current page's view. Local lookup is skipped and the remote thumbnails are
     * loaded again for mCurrentPos.
     */
    public void reloadCurrentImage(View v) {
        final MyPhotoDraweeView draweeView = v.findViewById(com.zalvono.moments.cn.R.id.large_photo);
        final ImageView errorIndicator = v.findViewById(R.id.error_indicator);

        final ImageItemVM itemVM = new ImageItemVM();
        itemVM.setItem(mViewModel.mPhotoList.get(mCurrentPos));
        setupRemoteImage(itemVM, draweeView, errorIndicator, mCurrentPos);
    }

    /**
     * The OnViewTapListener
     */
    public interface OnViewTapListener {
        /**
         * Implement the callback when view got tapped.
         */
        void onViewTap();

        /**
         * Implement the callback when view long clicked.
         */
        void onLongClick();

        /**
         * Implement the callback when view touched up.
         */
        void onTouchUp();

        /**
         * Implement the callback when play btn being tapped.
         */
        void onPlayBtnTap();
    }
}
