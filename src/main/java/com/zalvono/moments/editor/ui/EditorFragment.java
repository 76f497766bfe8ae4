/*
 * Runs a photo editor screen that shows one image, lets the user toggle an automatic filter,
 * rotate or auto-straighten it, and then either applies the edits to the same image or saves them
 * as a new one. Each control change updates the edit helper, after which notifyImageChanged
 * records the state, refreshes the Done and overflow controls, and reloads the preview through a
 * Fresco retaining supplier. Model and connection calls run on the io scheduler and return to the
 * UI scheduler, with one shared progress dialog shown around them. setImageItem must be called
 * before the view is created, because onViewCreated reads the helper.
 */
package com.zalvono.moments.editor.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.RetainingDataSourceSupplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zalvono.moments.R;
import com.zalvono.moments.editor.PhotoEditHelper;
import com.zalvono.moments.editor.PhotoEditRecorder;
import com.zalvono.moments.model.AlbumModel;
import com.zalvono.moments.model.ImageModel;
import com.zalvono.moments.model.item.ImageInfoItem;
import com.zalvono.moments.model.item.ImageItem;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.network.vo.ImageVo;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SnackbarHelper;
import com.zalvono.moments.util.SupportProgressDialog;
import com.zalvono.moments.viewmodel.event.PhotoEditedEvent;
import com.zalvono.moments.widget.CheckableImageButton;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Arrays;
import java.util.Objects;

import me.relex.photodraweeview.PhotoDraweeView;

import org.greenrobot.eventbus.EventBus;

public class EditorFragment extends Fragment {
    /**
     * notifyModeChanged shows the enhancement panel for MODE_ENHANCEMENT and the rotation panel
     * for MODE_ROTATION, and shows neither panel for MODE_NONE. MODE_BACKWARD_COMPATIBLE is
     * assigned in onViewCreated when auto enhancements are unsupported; in that case
     * notifyModeChanged ignores the mode and shows the compat rotate buttons.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_ENHANCEMENT = 1;
    private static final int MODE_ROTATION = 2;
    private static final int MODE_BACKWARD_COMPATIBLE = 3;

    /**
     * Built once by setImageItem and cleared in onDestroy. Because the instance is retained, the
     * helper and its recorder outlive view recreation, so edits persist across configuration
     * changes.
     */
    private PhotoEditHelper mEditHelper;
    private PhotoEditRecorder mEditRecorder;
    private int mFunctionMode = MODE_ENHANCEMENT;

    private SupportProgressDialog mProgressDialog;
    /**
     * True while a finger is down on the photo, which makes setupImage load the before image
     * instead of the edited one.
     */
    private boolean isPhotoViewTouched = false;

    /**
     * These readiness flags start false in setLiveData and are only ever set to true.
     * checkAllComplete dismisses the progress dialog once the flags it needs are true.
     */
    private MutableLiveData<Boolean> isEnhancementDataComplete;
    private MutableLiveData<Boolean> isImageComplete;

    @BindView(R.id.large_photo) PhotoDraweeView photoView;
    /**
     * This field is not bound by ButterKnife; a new supplier is created per view in onViewCreated
     * and handed to the drawee controller, so setupImage can swap the request without building a
     * new controller.
     */
    RetainingDataSourceSupplier<CloseableReference<CloseableImage>> imageSourceSupplier;
    @BindView(R.id.switch_auto_enhance) SwitchCompat autoEnhancementSwitch;
    @BindView(R.id.text_btn_auto_enhance) TextView autoEnhancementTextBtn;
    @BindView(R.id.btn_inclination_reset) TextView btnInclinationReset;
    @BindView(R.id.panel_enhancement) View enhancementPanel;
    @BindView(R.id.panel_rotation) View rotationPanel;
    @BindView(R.id.btn_function_enhancement) CheckableImageButton btnEnhancement;
    @BindView(R.id.btn_function_rotation) CheckableImageButton btnRotation;

    @BindView(R.id.action_rotate_counterclockwise_compat) ImageView btnCompatRotateCounterclockwise;
    @BindView(R.id.action_rotate_clockwise_compat) ImageView btnCompatRotateClockwise;

    @BindView(R.id.btn_done) TextView btnDone;
    @BindView(R.id.btn_overflow_menu) ImageView btnOverflowMenu;
    @BindView(R.id.snackbar_parent) View snackbarParent;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per retained instance; showing and dismissing go through the fragment
        // manager.
        mProgressDialog = SupportProgressDialog.createProgressDialog(0, getString(R.string.processing), false);
        // Retaining keeps mEditHelper, mEditRecorder and the dialog across configuration changes,
        // which is why setImageItem only builds the helper when it is null.
        setRetainInstance(true);
        // The LiveData observers registered here are tied to this fragment's lifecycle, so
        // checkAllComplete runs only while the fragment is at least started.
        setLiveData();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Once the helper is dropped, notifyImageChanged does nothing, and a later setImageItem
        // can build a fresh helper.
        mEditHelper = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editor, container, false);
        // Done before returning so the root view can take focus and receive the back key.
        setBackKeyListener(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Skipped when restoring state, relying on the retained helper. This runs before
        // ButterKnife.bind, so in the unsupported branch notifyInclinationTextBtnChanged finds
        // btnInclinationReset unbound and does nothing; the call at the end of this method sets
        // the button afterwards.
        if (savedInstanceState == null) {
            getEnhancementData();
        }

        ButterKnife.bind(this, view);

        // setupImage replaces this supplier's inner supplier on every reload.
        // setRetainImageOnFailure keeps the last shown image when a reload fails.
        imageSourceSupplier = new RetainingDataSourceSupplier<>();

        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setDataSourceSupplier(imageSourceSupplier)
                .setRetainImageOnFailure(true);

        photoView.setController(controllerBuilder.build());
        // Show the unedited image while the photo is being pressed
        photoView.setOnTouchListener((v, event) -> {
            // ACTION_DOWN and ACTION_UP both reload through notifyImageChanged, flipping between
            // the before and edited URLs. Both return true so the listener keeps receiving the
            // gesture up to its up event; other actions such as MOVE return false.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isPhotoViewTouched = true;
                notifyImageChanged();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                isPhotoViewTouched = false;
                notifyImageChanged();
                return true;
            } else {
                return false;
            }
        });

        // Setting the compatibility mode here, before notifyModeChanged runs, leads to the compat
        // rotate buttons being shown instead of the tab buttons.
        if (!ConnectionManager.getInstance().supportsAutoEnhancements()) {
            mFunctionMode = MODE_BACKWARD_COMPATIBLE;
        }

        // The dialog stays up until checkAllComplete sees the image flag set (and, with auto
        // enhancements, the enhancement data flag too), or until a load fails and closes it.
        showProgressDialog();
        notifyImageChanged();
        notifyModeChanged();
        notifyInclinationTextBtnChanged();
    }

    private void setLiveData() {
        isImageComplete = new MutableLiveData<>();
        isEnhancementDataComplete = new MutableLiveData<>();
        isImageComplete.setValue(false);
        isEnhancementDataComplete.setValue(false);

        // A change to either flag rechecks both, so whichever load finishes last dismisses the
        // dialog.
        isImageComplete.observe(this, aBoolean -> checkAllComplete());
        isEnhancementDataComplete.observe(this, aBoolean -> checkAllComplete());
    }

    private void checkAllComplete() {
        // The null checks guard the unboxing below. Example: with auto enhancements, image true
        // and data false keeps the dialog open; once data is posted true, it is dismissed. Without
        // auto enhancements only the image flag matters, because getEnhancementData never sets the
        // data flag in that case.
        if (isImageComplete.getValue() != null && isEnhancementDataComplete.getValue() != null) {

            if (ConnectionManager.getInstance().supportsAutoEnhancements()) {
                if (isImageComplete.getValue() && isEnhancementDataComplete.getValue()) {
                    dismissProgressDialog();
                }
            } else {
                if (isImageComplete.getValue()) {
                    dismissProgressDialog();
                }
            }
        }
    }

    private void setBackKeyListener(View view) {
        // The view needs focus in touch mode to get key events through an OnKeyListener. Handling
        // only ACTION_DOWN means one back press calls cancelEditing once, since the up event
        // returns false.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                cancelEditing();
                return true;
            }

            return false;
        });
    }

    /**
     * Only the first call builds the helper and recorder; later calls keep the current edits and
     * ignore their arguments. If the view is not created yet, notifyImageChanged does nothing
     * because photoView is still null.
     */
    public void setImageItem(ImageItem image, int listSubjectId, int albumId) {
        if (mEditHelper == null) {
            mEditHelper = new PhotoEditHelper(image, listSubjectId, albumId);
            mEditRecorder = new PhotoEditRecorder(mEditHelper);

            notifyImageChanged();
        }
    }

    private void notifyModeChanged() {
        // The unsupported branch ignores mFunctionMode and only swaps the tab buttons for the
        // compat rotate buttons. In the supported branch both panels are first hidden and
        // unchecked, so at most one ends up shown; MODE_NONE or any unknown value leaves both
        // hidden.
        if (!ConnectionManager.getInstance().supportsAutoEnhancements()) {
            btnEnhancement.setVisibility(View.INVISIBLE);
            btnRotation.setVisibility(View.INVISIBLE);

            btnCompatRotateCounterclockwise.setVisibility(View.VISIBLE);
            btnCompatRotateClockwise.setVisibility(View.VISIBLE);
        } else {
            btnCompatRotateCounterclockwise.setVisibility(View.INVISIBLE);
            btnCompatRotateClockwise.setVisibility(View.INVISIBLE);

            btnEnhancement.setVisibility(View.VISIBLE);
            btnRotation.setVisibility(View.VISIBLE);

            enhancementPanel.setVisibility(View.GONE);
            btnEnhancement.setChecked(false);
            rotationPanel.setVisibility(View.GONE);
            btnRotation.setChecked(false);

            switch (mFunctionMode) {
                case MODE_ENHANCEMENT:
                    enhancementPanel.setVisibility(View.VISIBLE);
                    btnEnhancement.setChecked(true);
                    break;
                case MODE_ROTATION:
                    rotationPanel.setVisibility(View.VISIBLE);
                    btnRotation.setChecked(true);
                    break;
                case MODE_NONE:
                default:
                    break;
            }
        }
    }

    private void notifyAutoEnhancementSwitchChanged() {
        // The controls are disabled when the helper has no filter enhancement; otherwise the
        // switch mirrors isFilterApplied. Calling setChecked fires the OnCheckedChanged handler
        // when the state actually changes, which then calls applyFilter and prepareThumb.
        if (mEditHelper.haveFilterEnhancement()) {
            setFilterEnhancementEnabled(true);
            autoEnhancementSwitch.setChecked(mEditHelper.isFilterApplied());
        } else {
            setFilterEnhancementEnabled(false);
        }
    }

    private void notifyInclinationTextBtnChanged() {
        // The null check makes this method a no-op before ButterKnife.bind, as when
        // getEnhancementData runs from onViewCreated.
        if (btnInclinationReset != null) {
            // && binds tighter than ||, so the test is: rotation changed, or inclination available
            // and applied. Example: with no rotation and inclination available but not applied,
            // the label is Auto; after applying inclination or rotating once, it becomes Reset;
            // with no inclination and no rotation, the button is hidden.
            if (mEditHelper.isRotationChanged() || mEditHelper.haveInclinationEnhancement() && mEditHelper.isInclinationApplied()) {
                btnInclinationReset.setVisibility(View.VISIBLE);
                btnInclinationReset.setText(R.string.str_reset);
            } else if (mEditHelper.haveInclinationEnhancement()) {
                btnInclinationReset.setVisibility(View.VISIBLE);
                btnInclinationReset.setText(R.string.str_auto);
            } else {
                btnInclinationReset.setVisibility(View.GONE);
            }
        }
    }

    private void setFilterEnhancementEnabled(boolean b) {
        // The text button and the switch are always enabled or disabled together.
        autoEnhancementTextBtn.setEnabled(b);
        autoEnhancementSwitch.setEnabled(b);
    }

    private void notifyImageChanged() {
        if (mEditHelper != null && photoView != null) {
            // Recording happens on every call, including the touch preview toggles, before the
            // controls and image are refreshed.
            mEditRecorder.record();
            checkConfigureChanged();
            setupImage();
        }
    }

    private void setupImage() {
        // While isThumbReady(1) is false this returns without loading, leaving the current image
        // shown and isImageComplete unchanged.
        if (!mEditHelper.getImageItem().isThumbReady(1)) {
            return;
        }

        // The original image is shown while pressed and the edited one otherwise. The helper's
        // rotation is applied through the request's rotation options when Fresco decodes the
        // image.
        String url = isPhotoViewTouched ? mEditHelper.getBeforeImageUrl() : mEditHelper.getDisplayingImageUrl();

        ImageRequest requestThumb = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setRotationOptions(mEditHelper.getRotationOption())
                .build();
        // This separate fetch of the same request only reports the outcome: a decoded bitmap sets
        // isImageComplete, and a failure closes the dialog and shows a system error. Subscribing
        // with the UI immediate executor runs these callbacks on the main thread.
        DataSource<CloseableReference<CloseableImage>> dataSourceThumb = Fresco.getImagePipeline().fetchDecodedImage(requestThumb, null);

        BaseBitmapDataSubscriber subscriberThumb = new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                isImageComplete.postValue(true);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                dismissProgressDialog();
                SnackbarHelper.show(getContext().getString(R.string.error_system), snackbarParent);
            }
        };
        dataSourceThumb.subscribe(subscriberThumb, UiThreadImmediateExecutorService.getInstance());

        // Replacing the inner supplier makes the drawee load this request at full fetch level. The
        // retaining supplier keeps the previous image displayed until the new one arrives.
        imageSourceSupplier.replaceSupplier(Fresco.getImagePipeline().getDataSourceSupplier(requestThumb, null, ImageRequest.RequestLevel.FULL_FETCH));
    }

    private void checkConfigureChanged() {
        // Done is enabled only when the helper reports a changed configuration. The overflow
        // menu's visibility follows the same test, but only with auto enhancements; otherwise it
        // is left as the layout sets it.
        btnDone.setEnabled(mEditHelper.isConfigureChanged());

        if (ConnectionManager.getInstance().supportsAutoEnhancements()) {
            btnOverflowMenu.setVisibility(mEditHelper.isConfigureChanged() ? View.VISIBLE : View.GONE);
        }
    }

    @OnClick(R.id.btn_cancel)
    public void onCancelClicked() {
        cancelEditing();
    }

    private void cancelEditing() {
        // Unsaved changes ask for confirmation first, and the negative button just closes the
        // dialog. Objects.requireNonNull throws if the fragment has no context.
        if (mEditHelper.isConfigureChanged()) {
            new AlertDialog.Builder(Objects.requireNonNull(getContext()))
                    .setTitle(R.string.confirm_leave_edit_title)
                    .setMessage(R.string.confirm_leave_edit)
                    .setPositiveButton(R.string.yes, (dialog, whichButton) -> finishActivity())
                    .setNegativeButton(R.string.no, null)
                    .create().show();
        } else {
            finishActivity();
        }
    }

    private void finishActivity() {
        // The activity is null once the fragment is detached, in which case nothing happens.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @OnClick(R.id.btn_done)
    public void onDoneClicked() {
        applyChanges();
    }

    @OnClick(R.id.action_rotate_clockwise_compat)
    public void onRotateClockwiseClick() {
        rotateClockwise();
    }

    @OnClick(R.id.action_rotate_clockwise)
    public void rotateClockwise() {
        // Rotation only updates the helper and reloads the preview; unlike filter and inclination
        // changes, no server thumb is prepared.
        mEditHelper.rotate(true);
        notifyInclinationTextBtnChanged();

        notifyImageChanged();
    }

    @OnClick(R.id.action_rotate_counterclockwise_compat)
    public void onRotateCounterclockwiseCompatClick() {
        rotateCounterclockwise();
    }

    @OnClick(R.id.action_rotate_counterclockwise)
    public void rotateCounterclockwise() {
        mEditHelper.rotate(false);
        notifyInclinationTextBtnChanged();

        notifyImageChanged();
    }

    @OnClick(R.id.btn_inclination_reset)
    public void onAutoInclinationClicked() {
        // Mirrors the label chosen by notifyInclinationTextBtnChanged: Reset undoes rotation and
        // inclination together, and Auto applies inclination. Example: after one clockwise
        // rotation, a click resets the rotation and clears inclination; a second click then
        // applies inclination.
        if (mEditHelper.isRotationChanged() || mEditHelper.isInclinationApplied()) {
            mEditHelper.resetRotation();
            mEditHelper.applyInclination(false);
        } else {
            mEditHelper.applyInclination(true);
        }

        notifyInclinationTextBtnChanged();

        prepareThumb();
    }

    @OnClick(R.id.panel_enhancement)
    public void onEnhancementPanelClicked() {
        // When the switch is disabled (no filter enhancement), panel taps do nothing. Otherwise
        // toggle fires onEnhancementSwitchChanged.
        if (autoEnhancementSwitch.isEnabled()) {
            autoEnhancementSwitch.toggle();
        }
    }

    @OnCheckedChanged(R.id.switch_auto_enhance)
    public void onEnhancementSwitchChanged() {
        // Runs for user taps, panel toggles and programmatic setChecked calls that change the
        // state.
        mEditHelper.applyFilter(autoEnhancementSwitch.isChecked());

        prepareThumb();
    }

    @OnClick(R.id.btn_function_enhancement)
    public void onEnhancementTabClicked() {
        // Only changes which panel is visible; no edit is applied.
        mFunctionMode = MODE_ENHANCEMENT;
        notifyModeChanged();
    }

    @OnClick(R.id.btn_function_rotation)
    public void onRotationTabClicked() {
        mFunctionMode = MODE_ROTATION;
        notifyModeChanged();
    }

    @OnClick(R.id.btn_overflow_menu)
    public void showOverflowMenu() {
        PopupMenu menu = new PopupMenu(getActivity(), btnOverflowMenu);
        menu.getMenuInflater().inflate(R.menu.edit_photo, menu.getMenu());
        // Save as is disabled when there are no changes. The listener ignores which item was
        // picked and always saves as a new image.
        menu.getMenu().findItem(R.id.action_save_as).setEnabled(mEditHelper.isConfigureChanged());
        menu.setOnMenuItemClickListener(item -> {
            saveAsNewImage();
            return true;
        });
        menu.show();
    }

    private void prepareThumb() {
        // needPrepareThumb decides whether the server must first prepare the enhancement thumb for
        // this image. On success the flag is cleared, so later changes skip this call unless the
        // helper sets it again; enhanced images are then prefetched and the preview reloads. On
        // failure resetConfiguration re-syncs the controls.
        if (mEditHelper.needPrepareThumb()) {
            showProgressDialog();
            Completable.fromAction(() -> ConnectionManager.getInstance().prepareEnhancementThumb(mEditHelper.getImageItem().getId(), false))
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(SchedulerProvider.ui())
                    .subscribe(() -> {
                        dismissProgressDialog();
                        mEditHelper.setNeedPrepareThumb(false);
                        mEditHelper.prefetchEnhancedImages();
                        notifyImageChanged();
                    }, throwable -> {
                        dismissProgressDialog();
                        SnackbarHelper.showError(getContext(), throwable, snackbarParent);
                        resetConfiguration();
                    });
        } else {
            mEditHelper.prefetchEnhancedImages();
            notifyImageChanged();
        }
    }

    private void resetConfiguration() {
        // After setCurrentState, the switch and the inclination button are re-synced from the
        // helper. If the switch state changes, its handler calls applyFilter and prepareThumb
        // again.
        mEditRecorder.setCurrentState();
        autoEnhancementSwitch.setChecked(mEditHelper.isFilterApplied());
        notifyInclinationTextBtnChanged();
    }

    private void getEnhancementData() {
        // Without auto enhancements no data is loaded, the data flag stays false, and inclination
        // is disabled. With support, the callable reads mEditHelper only when subscribed on io, so
        // setImageItem must have run by then.
        if (ConnectionManager.getInstance().supportsAutoEnhancements()) {
            Single.fromCallable(() -> ImageModel.getInstance().getEnhancementData(mEditHelper.getImageItem().getId()))
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(SchedulerProvider.ui())
                    .subscribe(enhancementData -> {
                        // postValue delivers the flag to its observer later on the main thread,
                        // after the data below has been set. On failure the data flag stays false,
                        // so the error handler closes the dialog directly.
                        isEnhancementDataComplete.postValue(true);
                        mEditHelper.setEnhancementData(enhancementData);

                        notifyAutoEnhancementSwitchChanged();
                        notifyInclinationTextBtnChanged();
                        notifyImageChanged();
                    }, throwable -> {
                        dismissProgressDialog();
                        SnackbarHelper.showError(getContext(), throwable, snackbarParent);
                    });
        } else {
            mEditHelper.disableInclination();
            notifyInclinationTextBtnChanged();
        }
    }

    private void applyChanges() {
        showProgressDialog();

        // Three blocking steps run in order on io: apply the enhancements to the same image id,
        // apply the rotation index, then reload the full info to build the result item. If any
        // step throws, the later steps are skipped and the error is shown while the editor stays
        // open.
        Single.fromCallable(() -> {
            ImageModel.getInstance().applyEnhancement(mEditHelper.getImageItem().getId(), mEditHelper.getApplyingEnhancements());
            ImageModel.getInstance().rotateImage(mEditHelper.getImageItem().getId(), mEditHelper.getRotationIndex());
            ImageVo imageDetail = ConnectionManager.getInstance().getImageFullInfo(mEditHelper.getImageItem().getId(), null);
            return new ImageInfoItem(imageDetail, null);
        })
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(infoItem -> {
                    dismissProgressDialog();
                    // Posted sticky, so a subscriber that registers after this activity finishes
                    // still receives the edited item.
                    EventBus.getDefault().postSticky(PhotoEditedEvent.PhotoEdited(infoItem));

                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    SnackbarHelper.showError(getContext(), throwable, snackbarParent);
                });
    }

    private void saveAsNewImage() {
        showProgressDialog();

        Single.fromCallable(() -> {
            // The edits are saved to a new image, so the rotation and the info fetch use the
            // returned savedId rather than the original id.
            int savedId = ImageModel.getInstance().saveEditedImage(mEditHelper.getImageItem().getId(), mEditHelper.getApplyingEnhancements());
            ImageModel.getInstance().rotateImage(savedId, mEditHelper.getRotationIndex());
            ImageVo imageDetail = ConnectionManager.getInstance().getImageFullInfo(savedId, null);
            return new ImageInfoItem(imageDetail, null);
        })
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(infoItem -> {
                    // updateDiff runs first; then the list subject id decides the next step. An id
                    // of 6 reloads recently added items, 2 adds the new image to the album, and
                    // any other id finishes at once. The dialog stays up until finishSaveProcess
                    // runs or an error is shown.
                    ImageModel.getInstance().updateDiff(ConnectionManager.DiffTarget.ITEM_ONLY, false, () -> {
                        if (mEditHelper.getListSubjectId() == 6) {
                            ImageModel.getInstance().listRecentlyAddedItems(() -> finishSaveProcess(infoItem));
                        } else if (mEditHelper.getListSubjectId() == 2) {
                            handleSaveToManualAlbum(infoItem);
                        } else {
                            finishSaveProcess(infoItem);
                        }
                    });
                }, throwable -> {
                    dismissProgressDialog();
                    SnackbarHelper.showError(getContext(), throwable, snackbarParent);
                });
    }

    private void handleSaveToManualAlbum(ImageInfoItem infoItem) {
        Completable addImageToAlbum = addImageToAlbum(infoItem, mEditHelper.getAlbumId());
        // fromAction delays listManualContent and getManualAlbumItem until the chain reaches them,
        // so they run on io after the add completes.
        Completable getManualContent = Completable.fromAction(() -> ImageModel.getInstance().listManualContent(mEditHelper.getAlbumId(),true, false, null));
        Completable getAlbumDetail = Completable.fromAction(() -> AlbumModel.getInstance().getManualAlbumItem(mEditHelper.getAlbumId()));
        // The steps run in order: add to the album, reload its content, then reload its detail.
        // A failure closes the dialog and shows the error.
        addImageToAlbum.andThen(getManualContent)
                .andThen(getAlbumDetail)
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(() -> observeManualListComplete(infoItem), throwable -> {
                    dismissProgressDialog();
                    SnackbarHelper.showError(getContext(), throwable, snackbarParent);
                });
    }

    private Completable addImageToAlbum(ImageInfoItem infoItem, int albumId) {
        // defer delays the call to addImageToAlbumCompletable until subscription, so it runs on
        // the io scheduler with the other steps rather than when the chain is built.
        return Completable.defer(() -> ImageModel.getInstance().addImageToAlbumCompletable(albumId, Arrays.asList(infoItem.getId())));
    }

    private void observeManualListComplete(ImageInfoItem infoItem) {
        // Every item the manual list observable emits calls finishSaveProcess, and defer builds
        // that observable only when it is subscribed on io.
        Observable.defer(() -> ImageModel.getInstance().getObservableManualList())
                .subscribeOn(SchedulerProvider.io())
                .subscribe(albumItems -> finishSaveProcess(infoItem));
    }

    private void finishSaveProcess(ImageInfoItem infoItem) {
        dismissProgressDialog();
        // The sticky PhotoSaved event carries the new image's info; the activity is then finished
        // if the fragment is still attached.
        EventBus.getDefault().postSticky(PhotoEditedEvent.PhotoSaved(infoItem));

        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    private void showProgressDialog() {
        // Skipped while the fragment has no fragment manager, for example when it is not attached,
        // or when the dialog was never created.
        if (getFragmentManager() != null && mProgressDialog != null) {
            mProgressDialog.showIfNotShowing(getFragmentManager());
        }
    }

    private void dismissProgressDialog() {
        if (getFragmentManager() != null && mProgressDialog != null) {
            mProgressDialog.dismissIfShowing(getFragmentManager());
        }
    }
}
