/*
 * Plays one 360-degree video in a VrVideoView and drives its on-screen controls through a small
 * reactive model. The seek bar, the widget's event listener, the touch surface, the orientation
 * sensor and the two buttons only write into the Model's properties. setupOutputs subscribes to
 * those properties and updates the views and playback. onCreate must run initModel, then
 * setupInputs, then setupOutputs: the inputs need the Model, and the outputs pan through the
 * renderer fetched in setupInputs. Pause state, position and duration survive recreation through
 * the saved-instance bundle, and the video's Uri is read again from the launching intent.
 */
package com.zalvono.moments.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Size;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.vr.sdk.widgets.common.VrWidgetRenderer;
import com.google.vr.sdk.widgets.video.VrVideoEventListener;
import com.google.vr.sdk.widgets.video.VrVideoView;
import com.zalvono.moments.R;
import com.zalvono.moments.util.ObservableProperty;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SnackbarHelper;
import com.zalvono.moments.util.Utils;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class Video360Activity extends BaseActivity {

    /**
     * State shared by the input listeners and the output subscriptions; every listener is given
     * this same instance, so a write on one side reaches the other.
     */
    static private class Model {
        @Override
        public String toString() {
            return String.format("{ isPaused: %b, isLoaded: %b, isSeeking: %b, progress: %d, duration: %d}",
                                 isPaused.get(), isLoaded.get(), isSeeking.get(), progress.get(), duration.get());
        }

        public final ObservableProperty<Boolean> isPaused   = new ObservableProperty<>(false);
        public final ObservableProperty<Boolean> isLoaded   = new ObservableProperty<>(false);
        public final ObservableProperty<Long>    progress   = new ObservableProperty<>(0L);
        public final ObservableProperty<Long>    duration   = new ObservableProperty<>(0L);
        public final ObservableProperty<Boolean> isSeeking  = new ObservableProperty<>(false);
        public final ObservableProperty<Uri>     videoUri   = new ObservableProperty<>(Uri.EMPTY);
        /**
         * Last snapped sensor angle: 0, 90, 180 or 270, or -1 when the sensor reports an unknown
         * orientation.
         */
        public final ObservableProperty<Integer> orientation= new ObservableProperty<>(0);
        /**
         * Starts true; a short tap on the touch surface flips it, and the auto-hide pipeline in
         * setupOutputs sets it back to true.
         */
        public final ObservableProperty<Boolean> isUiHidden = new ObservableProperty<>(true);

        /**
         * Used only as a trigger, since its values are never read; the default true lets
         * combineLatest emit before the first touch arrives.
         */
        public final BehaviorSubject<Boolean> touchEvents = BehaviorSubject.createDefault(true);
        /**
         * Finger movement in pixels since the previous touch event, passed on to the renderer as
         * panning.
         */
        public final PublishSubject<PointF> touchMoves = PublishSubject.create();
        /**
         * Set to false when the video completes, which finishes the activity.
         */
        public final ObservableProperty<Boolean> isShowing = new ObservableProperty<>(true);
    }

    /**
     * Minutes are not capped at 60 and seconds are the remainder, e.g. 125000 ms gives 2 min and
     * 125 - 120 = 5 s, so "02:05"; 3725000 ms gives "62:05".
     */
    static private String toMinSec(long ms) {
        long minutes =  TimeUnit.MILLISECONDS.toMinutes(ms);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(ms);

        return String.format("%02d:%02d",
                minutes,
                seconds - TimeUnit.MINUTES.toSeconds(minutes));
    }

    static private final String KEY_IS_PAUSED = "is_paused";
    static private final String KEY_PROGRESS  = "progress";
    static private final String KEY_DURATION  = "duration";

    /**
     * Snapping targets for the raw sensor angle in the orientation listener.
     */
    static private final int[] directions = { 0, 90, 180, 270 };

    @BindView(R.id.close_button)    ImageButton mCloseButton;
    @BindView(R.id.seek_bar)        SeekBar     mSeekBar;
    @BindView(R.id.play_button)     ImageButton mPlayButton;
    @BindView(R.id.progress_bar)    ProgressBar mProgressBar;
    @BindView(R.id.progress)        TextView    mProgressText;
    @BindView(R.id.duration)        TextView    mDurationText;
    @BindView(R.id.vr_video_view)   VrVideoView mVrVideoView;
    @BindView(R.id.touch_surface)   View        mTouchSurface;
    @BindView(R.id.bg_bottom)       View        mBackgroundBottom;
    @BindView(R.id.bg_top)          View        mBackgroundTop;
    @BindView(R.id.ui_container)    ViewGroup   mUiContainer;

    private Model mModel;
    /**
     * Panning target for touch drags, taken from the video view in setupInputs.
     */
    private VrWidgetRenderer mRenderer;
    /**
     * Created in setupInputs, enabled in onResume and disabled in onPause.
     */
    private OrientationEventListener mOrientationEventListener;

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        setContentView(R.layout.activity_vr_video);
        ButterKnife.bind(this);

        // The order matters: the model must exist before listeners write to it, and mRenderer must
        // be set before the touchMoves subscription uses it.
        initModel(inState);
        setupInputs();
        setupOutputs();

        Utils.keepAwake(getWindow());
    }

    /**
     * Reads the VrVideoView's field named renderer through Utils.getPrivateField and casts it, so
     * drags on the touch surface can be passed to it.
     */
    static private VrWidgetRenderer getRenderer(VrVideoView vrVideoView) {
        return (VrWidgetRenderer) Utils.getPrivateField(vrVideoView, "renderer");
    }

    /**
     * Saves only the playback fields; the Uri is not saved because initModel reads it again from
     * the intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_PAUSED, mModel.isPaused.get());
        outState.putLong(KEY_PROGRESS, mModel.progress.get());
        outState.putLong(KEY_DURATION, mModel.duration.get());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the video through the isPaused subscription when it is loaded, and it stays
        // paused after onResume until the user taps play.
        mModel.isPaused.set(true);
        mVrVideoView.pauseRendering();
        mOrientationEventListener.disable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVrVideoView.resumeRendering();
        // The sensor listener is only enabled when the device can report orientation; otherwise
        // the controls keep their current rotation.
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }

        Utils.hideSystemUi(getWindow());
    }

    /**
     * Only isPaused, duration and progress come from saved state; isLoaded, isSeeking and the rest
     * start from their defaults every time.
     */
    private void initModel(Bundle inState) {
        mModel = new Model();
        Uri uri = getIntent().getData();
        mModel.videoUri.set(uri);
        if (inState != null) {
            mModel.isPaused.set(inState.getBoolean(KEY_IS_PAUSED));
            mModel.duration.set(inState.getLong(KEY_DURATION));
            mModel.progress.set(inState.getLong(KEY_PROGRESS));
        }
    }

    private void setupOutputs() {
        mModel.isLoaded
                .getDistinctObservable()
                .subscribe(isLoaded -> {
                    // While loading, the spinner stands in for the play button.
                    mPlayButton.setVisibility(isLoaded ? View.VISIBLE : View.GONE);
                    mProgressBar.setVisibility(isLoaded ? View.GONE : View.VISIBLE);
                });

        mModel.duration
                .getDistinctObservable()
                .subscribe(d -> {
                    // The seek bar works in milliseconds, so its max is the duration cast to int.
                    mSeekBar.setMax(d.intValue());
                    mDurationText.setText(toMinSec(d));
                });

        mModel.progress
                .getDistinctObservable()
                .subscribe(ms -> {
                    // While the user drags, progress comes from the seek bar and is sent to the
                    // player; otherwise it comes from onNewFrame and only moves the seek bar.
                    // setProgress calls back onProgressChanged, which writes the same value into
                    // progress again.
                    if (mModel.isSeeking.get()) {
                        mVrVideoView.seekTo(ms);
                    } else {
                        mSeekBar.setProgress(ms.intValue());
                    }
                    mProgressText.setText(toMinSec(ms));
                });

        mModel.isPaused.getDistinctObservable()
                .subscribe(isPaused -> {
                    // Before loading completes only the icon changes; the player is not told to
                    // play or pause.
                    if (mModel.isLoaded.get()) {
                        if (isPaused) {
                            mVrVideoView.pauseVideo();
                        } else {
                            mVrVideoView.playVideo();
                        }
                    }
                    mPlayButton.setImageResource(isPaused ? R.drawable.video_360_image : R.drawable.video_360_pause);
                });

        mModel.isSeeking
                .getDistinctObservable()
                .subscribe(isSeeking -> {
                    // Playback is held while the thumb is dragged and restarted on release only if
                    // the user had not paused it.
                    if (isSeeking) {
                        if (!mModel.isPaused.get()) {
                            mVrVideoView.pauseVideo();
                        }
                    } else {
                        // Setting isLoaded to false on release shows the spinner and hides the
                        // play button through the isLoaded subscription.
                        mModel.isLoaded.set(false);
                        if (!mModel.isPaused.get()) {
                            mVrVideoView.playVideo();
                        }
                    }
                });

        // The initial Uri.EMPTY is filtered out, so loading starts only for a real Uri; loadVideo
        // runs on the io scheduler and an error is shown in a snackbar.
        mModel.videoUri
                .getDistinctObservable()
                .filter(u -> !u.equals(Uri.EMPTY))
                .observeOn(SchedulerProvider.io())
                .subscribe(uri -> mVrVideoView.loadVideo(uri, null),
                           t -> SnackbarHelper.showError(this, t));

        // Unknown orientation (-1) is dropped, and the 500 ms debounce applies a rotation only
        // after one snapped angle has held for half a second; debounce emits off the main thread,
        // hence the switch to the ui scheduler before views are touched.
        mModel.orientation
                .getDistinctObservable()
                .filter(x -> x != -1)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(SchedulerProvider.ui())
                .subscribe(o -> rotateViews(o));

        mModel.isUiHidden
                .getDistinctObservable()
                .subscribe(isHidden -> {
                    // Hiding fades from full opacity to zero and only then removes the container
                    // from layout; showing makes it visible at zero alpha first so the fade-in can
                    // be seen.
                    if (isHidden) {
                        mUiContainer.setAlpha(1.0f);
                        mUiContainer.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mUiContainer.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        mUiContainer.setAlpha(0.0f);
                        mUiContainer.setVisibility(View.VISIBLE);
                        mUiContainer.animate().alpha(1.0f).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mUiContainer.setAlpha(1.0f);
                            }
                        });
                    }
                });

        // Auto-hide: any change to isPaused or isLoaded, or any touch, restarts a one-second quiet
        // timer. When it fires, the controls hide only if the video is playing, loaded, shown and
        // not being dragged. isPaused and isLoaded come from the combined values, while isUiHidden
        // and isSeeking are read at that moment.
        Observable
                .combineLatest(mModel.isPaused.getDistinctObservable(),
                               mModel.isLoaded.getDistinctObservable(),
                               mModel.touchEvents,
                               (x, y, z) -> new boolean[] { x, y, z })
                .debounce(1, TimeUnit.SECONDS)
                .observeOn(SchedulerProvider.ui())
                .subscribe(xs -> {
                    boolean isPaused = xs[0];
                    boolean isLoaded = xs[1];
                    if (!isPaused && isLoaded && !mModel.isUiHidden.get() && !mModel.isSeeking.get()) {
                        mModel.isUiHidden.set(true);
                    }
                });

        // Each drag delta goes straight to the widget's renderer as a panning event.
        mModel.touchMoves.subscribe(offset -> { mRenderer.onPanningEvent(offset.x, offset.y); });

        // distinct over all values lets false through at most once, so finish is called at most
        // once.
        mModel.isShowing
                .getObservable()
                .distinct()
                .subscribe(isShowing -> { if (!isShowing) { finish(); } });
    }

    /**
     * Lays out the controls for a snapped angle by resizing the seek bar and backgrounds,
     * translating each control from its laid-out position, and rotating them. Sensor 90 becomes
     * -90 and 270 becomes 90, so views turn opposite to the device; 180 matches no case and skips
     * the rotation too, leaving the previous layout.
     */
    private void rotateViews(int orientation) {
        if (orientation == 90)  { orientation = -90;    }
        if (orientation == 270) { orientation = 90;     }

        Size size = Utils.getWindowSize(this);
        // width is always the short side and height the long side, whatever the window's current
        // shape; a 1920 by 1080 window gives width 1080 and height 1920.
        int width  = Math.min(size.getWidth(), size.getHeight());
        int height = Math.max(size.getWidth(), size.getHeight());

        int progressTextWidth = mProgressText.getWidth();
        int durationTextWidth = mDurationText.getWidth();

        ViewGroup.LayoutParams seekLayout = mSeekBar.getLayoutParams();
        ViewGroup.LayoutParams bottomLayout = mBackgroundBottom.getLayoutParams();
        ViewGroup.LayoutParams topLayout = mBackgroundTop.getLayoutParams();

        switch (orientation) {
            // Sensor 90: the controls run along the long side, so the seek bar gets the long side
            // minus both time labels, e.g. 1920 - 150 - 150 = 1620, and is shifted sideways by
            // half the short side less half its own height.
            case -90: {
                seekLayout.width = height - progressTextWidth - durationTextWidth;
                mSeekBar.setTranslationX(width / 2 - mSeekBar.getHeight() / 2);
                mSeekBar.setTranslationY(0);

                bottomLayout.width = height;
                mBackgroundBottom.setTranslationX(width / 2 - mBackgroundBottom.getHeight() / 2);
                mBackgroundBottom.setTranslationY(0);
                mBackgroundBottom.setAlpha(0.0f);
                mBackgroundBottom.animate().alpha(1.0f);

                topLayout.width = height;
                mBackgroundTop.setTranslationX(-width / 2 + mBackgroundTop.getHeight() / 2);
                mBackgroundTop.setTranslationY(0);
                mBackgroundTop.requestLayout();
                mBackgroundTop.setAlpha(0.0f);
                mBackgroundTop.animate().alpha(1.0f);

                mProgressText.setTranslationX(width / 2 - mProgressText.getHeight() / 2);
                mProgressText.setTranslationY(height / 2 - mProgressText.getWidth() / 2);

                mDurationText.setTranslationX(width / 2 - mDurationText.getHeight() / 2);
                mDurationText.setTranslationY(-height / 2 + mDurationText.getWidth() / 2);

                mCloseButton.setTranslationX(-width / 2 + mCloseButton.getWidth() / 2);
                mCloseButton.setTranslationY(height / 2 - mCloseButton.getHeight() / 2);

                break;
            }
            // Upright: the seek bar and bottom background move down by half the long side less
            // half their height, e.g. 1920 / 2 - 40 / 2 = 940 for a 40 px bar, and the top
            // background moves up by the same rule.
            case 0: {
                seekLayout.width = width - progressTextWidth - durationTextWidth;
                mSeekBar.setTranslationY(height / 2 - mSeekBar.getHeight() / 2);
                mSeekBar.setTranslationX(0);

                bottomLayout.width = width;
                mBackgroundBottom.setTranslationY(height / 2 - mBackgroundBottom.getHeight() / 2);
                mBackgroundBottom.setTranslationX(0);
                mBackgroundBottom.setAlpha(0.0f);
                mBackgroundBottom.animate().alpha(1.0f);

                topLayout.width = width;
                mBackgroundTop.setTranslationY(-height / 2 + mBackgroundTop.getHeight() / 2);
                mBackgroundTop.setTranslationX(0);
                mBackgroundTop.requestLayout();
                mBackgroundTop.setAlpha(0.0f);
                mBackgroundTop.animate().alpha(1.0f);

                mProgressText.setTranslationX(-width / 2 + mProgressText.getWidth() / 2);
                mProgressText.setTranslationY(height / 2 - mProgressText.getHeight() / 2);

                mDurationText.setTranslationX(width / 2 - mDurationText.getWidth() / 2);
                mDurationText.setTranslationY(height / 2 - mDurationText.getHeight() / 2);

                mCloseButton.setTranslationX(-width / 2 + mCloseButton.getWidth() / 2);
                mCloseButton.setTranslationY(-height / 2 + mCloseButton.getHeight() / 2);

                break;
            }
            // Sensor 270: mostly mirrors the -90 case, with the sideways shifts in the opposite
            // direction.
            case 90: {
                seekLayout.width = height - progressTextWidth - durationTextWidth;
                mSeekBar.setTranslationX(-width / 2 + mSeekBar.getHeight() / 2);
                mSeekBar.setTranslationY(0);

                bottomLayout.width = height;
                mBackgroundBottom.setTranslationX(-width / 2 + mBackgroundBottom.getHeight() / 2);
                mBackgroundBottom.setTranslationY(0);
                mBackgroundBottom.setAlpha(0.0f);
                mBackgroundBottom.animate().alpha(1.0f);

                topLayout.width = height;
                mBackgroundTop.setTranslationX(width / 2 - mBackgroundTop.getHeight() / 2);
                mBackgroundTop.setTranslationY(0);
                mBackgroundTop.requestLayout();
                mBackgroundTop.setAlpha(0.0f);
                mBackgroundTop.animate().alpha(1.0f);

                mProgressText.setTranslationX(-width / 2 + mProgressText.getWidth() / 2);
                mProgressText.setTranslationY(-height / 2 + mProgressText.getHeight() / 2);

                mDurationText.setTranslationX(-width / 2 + mDurationText.getHeight() / 2);
                mDurationText.setTranslationY(height / 2 - mDurationText.getWidth() / 2);

                mCloseButton.setTranslationX(width / 2 - mCloseButton.getWidth() / 2);
                mCloseButton.setTranslationY(-height / 2 + mCloseButton.getHeight() / 2);

                break;
            }
        }

        if (orientation != 180) {
            // The play button turns with an animation, while the other controls jump straight to
            // the new angle.
            mPlayButton.animate().rotation(orientation);
            mSeekBar.setRotation(orientation);
            mProgressText.setRotation(orientation);
            mDurationText.setRotation(orientation);
            mBackgroundBottom.setRotation(orientation);
            mBackgroundTop.setRotation(orientation);
            mCloseButton.setRotation(orientation);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch anywhere in the window restarts the auto-hide timer before normal dispatch,
        // so touching keeps the controls on screen.
        mModel.touchEvents.onNext(true);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Wires the widget, buttons, seek bar, touch surface and orientation sensor to the Model, and
     * fetches mRenderer, which the touchMoves subscription relies on.
     */
    private void setupInputs() {
        mRenderer = getRenderer(mVrVideoView);

        // The widget's own stereo, fullscreen and info buttons are turned off; the controls in
        // this layout replace them.
        mVrVideoView.setStereoModeButtonEnabled(false);
        mVrVideoView.setFullscreenButtonEnabled(false);
        mVrVideoView.setInfoButtonEnabled(false);
        mVrVideoView.setEventListener(new VideoEventListener(mModel, mVrVideoView));

        mCloseButton.setOnClickListener(v -> {
            mVrVideoView.pauseRendering();
            finish();
        });

        // Only toggles the model; the isPaused subscription does the actual play or pause.
        mPlayButton.setOnClickListener(v -> mModel.isPaused.set(!mModel.isPaused.get()));

        mSeekBar.setOnSeekBarChangeListener(new SeekBarListener(mModel));

        mTouchSurface.setOnTouchListener(new TouchSurfaceListener(mModel));

        mOrientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // ORIENTATION_UNKNOWN (-1) is passed on unchanged and then dropped by the
                // orientation pipeline's filter.
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    mModel.orientation.set(orientation);
                    return;
                }

                // Snaps to the first direction within 45 degrees, with the > 315 test covering
                // wrap-around near 360. Example: 350 is 350 from 0, so 0; 100 is 10 from 90, so
                // 90. Exactly 45, 135, 225 or 315 match no direction and leave the previous value.
                for (int dir : directions) {
                    int delta = Math.abs(orientation - dir);
                    if (delta < 45 || delta > 315) {
                        mModel.orientation.set(dir);
                        break;
                    }
                }
            }
        };
    }

    /**
     * Turns seek bar use into model writes: touching starts seeking, releasing ends it, and every
     * position change updates progress.
     */
    static private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        private boolean enabled = true;
        private Model model;

        public SeekBarListener(Model m) {
            model = m;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs for programmatic setProgress as well as for drags; the progress subscription
            // turns it into a seekTo only while isSeeking is true.
            model.progress.set((long) progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
           model.isSeeking.set(true);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
           model.isSeeking.set(false);
        }
    }

    /**
     * Feeds playback events from the widget into the shared Model.
     */
    static private class VideoEventListener extends VrVideoEventListener {
        private final Model mModel;
        private final VrVideoView mVrVideoView;

        public VideoEventListener(Model model, VrVideoView vrVideoView) {
            mModel = model;
            mVrVideoView = vrVideoView;
        }

        /**
         * Taps on the video view do nothing here; taps on the touch surface toggle the controls
         * instead.
         */
        @Override
        public void onClick() {}

        @Override
        public void onNewFrame() {
            super.onNewFrame();
            // Position is sampled on every frame, which keeps the seek bar and time label moving.
            mModel.progress.set(mVrVideoView.getCurrentPosition());
        }

        @Override
        public void onLoadSuccess() {
            super.onLoadSuccess();
            mModel.isLoaded.set(true);
            mModel.duration.set(mVrVideoView.getDuration());
        }

        @Override
        public void onLoadError(String errorMessage) {
            super.onLoadError(errorMessage);
            // A load error only shows a snackbar; isLoaded is not changed, so the spinner stays.
            SnackbarHelper.show(errorMessage);
        }

        @Override
        public void onCompletion() {
            super.onCompletion();
            // End of playback closes the activity through the isShowing subscription.
            mModel.isShowing.set(false);
        }
    }

    /**
     * Tells taps from drags on the touch surface: a drag streams offsets to touchMoves, and a
     * press and release that barely moves toggles the controls.
     */
    static private class TouchSurfaceListener implements View.OnTouchListener {
        /**
         * Last reported point, used for the per-event drag offset.
         */
        private float x, y;
        /**
         * Point where the press began, used to decide whether the release is a tap.
         */
        private float ox, oy;

        private final Model mModel;

        public TouchSurfaceListener(Model model) {
            mModel = model;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x = ox = event.getX();
                    y = oy = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    float dx = event.getX() - ox;
                    float dy = event.getY() - oy;
                    // Under 5 px of total movement counts as a tap: dx 3, dy 3 gives 18 < 25; dx
                    // 4, dy 4 gives 32, a drag.
                    if (dx * dx + dy * dy < 25) {
                        mModel.isUiHidden.set(!mModel.isUiHidden.get());
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The offset is from the previous event, not from the press point: moving from
                    // x 100 to 112 sends 12, then x becomes 112.
                    float xoffset = event.getX() - x;
                    float yoffset = event.getY() - y;
                    mModel.touchMoves.onNext(new PointF(xoffset, yoffset));
                    x = event.getX();
                    y = event.getY();
                    break;
            }

            // Consuming every event keeps MOVE and UP events coming to this listener.
            return true;
        }
    }
}
