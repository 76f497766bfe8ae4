/*
 * Shows the image at the launching intent's URI as a full-screen panorama, with the panorama
 * view's own controls turned off. Fresco decodes the image and the bitmap is handed to the
 * panorama view. A transparent touch surface turns finger drags into pan steps and short taps into
 * show/hide toggles of the close button. State is shared through a small Model: the touch listener
 * writes touchMoves and isUiHidden, the orientation listener writes orientation, and subscriptions
 * set up in onCreate react to each. The orientation listener runs only between onResume and
 * onPause.
 */
package com.zalvono.moments.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Size;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.vr.sdk.widgets.common.VrWidgetRenderer;
import com.google.vr.sdk.widgets.pano.VrPanoramaView;
import com.zalvono.moments.R;
import com.zalvono.moments.util.ObservableProperty;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SnackbarHelper;
import com.zalvono.moments.util.Utils;

import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class Photo360Activity extends BaseActivity {
	/**
	 * Device angles that orientation readings snap to; a reading within 45 degrees of one of them,
	 * counting wrap-around past 360, selects it.
	 */
	private static final int[] directions = new int[]{0, 90, 180, 270};

	@BindView(R.id.vr_image_view) VrPanoramaView mVrView;
	@BindView(R.id.close_button) ImageButton mCloseButton;
	@BindView(R.id.touch_surface) View touchSurface;
	/**
	 * Holds the decoded image so its bitmap stays valid while the panorama shows it; closed before
	 * a new load and in onDestroy.
	 */
	private CloseableReference<CloseableImage> mImageRef;
	private OrientationEventListener mOrientationEventListener;
	private Model mModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vr);
		ButterKnife.bind(this);
		Utils.keepAwake(getWindow());

		// Built-in touch tracking and buttons are off, so panning comes only from the touch
		// surface set up below.
		mVrView.setTouchTrackingEnabled(false);
		mVrView.setInfoButtonEnabled(false);
		mVrView.setStereoModeButtonEnabled(false);
		mVrView.setFullscreenButtonEnabled(false);

		mModel = new Model();
		mModel.uri.set((Uri) getIntent().getData());

		loadImage(mModel.uri.get());

		// The panorama view's renderer is not exposed, so panning is driven through it directly
		VrWidgetRenderer renderer = (VrWidgetRenderer) Utils.getPrivateField(mVrView, "renderer");
		touchSurface.setOnTouchListener(new TouchSurfaceListener(mModel));
		// Each MOVE delta in pixels goes straight to the renderer as one pan step.
		mModel.touchMoves.subscribe(point -> renderer.onPanningEvent(point.x, point.y));

		mCloseButton.setOnClickListener((v) -> {
			// Rendering is paused before finish so the view stops drawing while the activity
			// closes.
			mVrView.pauseRendering();
			finish();
		});

		mOrientationEventListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation) {
				// Unknown is stored as is, so a later return to the earlier direction counts as a
				// change for the distinct stream; it is filtered out before rotating.
				if (orientation == ORIENTATION_UNKNOWN) {
					mModel.orientation.set(orientation);
				} else {
					for (int direction : directions) {
						int differ = Math.abs(orientation - direction);
						// The ranges around each direction don't overlap, so at most one matches;
						// e.g. 350 differs from 0 by 350, above 315, so 0 is chosen, while exactly
						// 45 matches none and leaves the previous value.
						if (differ < 45 || differ > 315) {
							mModel.orientation.set(direction);
						}
					}
				}
			}
		};

		Photo360Activity activity = this;
		// Subscribing is posted to the UI queue because rotateViews reads the close button's size,
		// which is only known once the button is laid out.
		touchSurface.post(() -> {
			// Only distinct, known directions pass, through a 500 ms debounce, and the rotation
			// runs on the UI thread.
			Utils.debounceTail(mModel.orientation
					.getDistinctObservable()
					.filter(orientation -> orientation != OrientationEventListener.ORIENTATION_UNKNOWN),
					500, TimeUnit.MILLISECONDS)
					.observeOn(SchedulerProvider.ui())
					.subscribe(activity::rotateViews);
		});

		mModel.isUiHidden.getDistinctObservable()
				.subscribe(hidden -> {
					if (hidden) {
						// Fades out first, then turns invisible at the end so the hidden button no
						// longer takes clicks.
						mCloseButton.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								mCloseButton.setVisibility(View.INVISIBLE);
							}
						});
					} else {
						// Made visible before fading in, otherwise the fade-in would not show.
						mCloseButton.setVisibility(View.VISIBLE);
						// A listener that does nothing is still set, because the animator keeps
						// its last listener and the hide listener would otherwise make the button
						// invisible again when this fade ends.
						mCloseButton.animate().alpha(1).setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
							}
						});
					}
				});
	}

	/**
	 * Moves and turns the close button to match a snapped device angle; sensor angles 90 and 270
	 * become view rotations of -90 and 90. Width uses the shorter window side and height the
	 * longer, so results match whichever way the window reports its size. Example: window
	 * 1080x1920, button 100x100, direction 0 gives translation (-490, -910).
	 */
	private void rotateViews(int direction) {
		if (direction == 90) {
			direction = -90;
		} else if (direction == 270) {
			direction = 90;
		}

		Size windowSize = Utils.getWindowSize(this);
		int windowWidth = Math.min(windowSize.getWidth(), windowSize.getHeight());
		int windowHeight = Math.max(windowSize.getWidth(), windowSize.getHeight());

		switch (direction) {
			case 0:
				mCloseButton.setTranslationX(-windowWidth / 2 + mCloseButton.getWidth() / 2);
				mCloseButton.setTranslationY(- windowHeight / 2 + mCloseButton.getHeight() / 2);
				break;
			case -90:
				mCloseButton.setTranslationX(-windowWidth / 2 + mCloseButton.getWidth() / 2);
				mCloseButton.setTranslationY(windowHeight / 2 - mCloseButton.getHeight() / 2);
				break;
			case 90:
				mCloseButton.setTranslationX(windowWidth / 2 - mCloseButton.getWidth() / 2);
				mCloseButton.setTranslationY(- windowHeight / 2 + mCloseButton.getHeight() / 2);
				break;
			// An upside-down device leaves the button's translation, and below its rotation, as
			// they were.
			case 180:
		}
		if (direction != 180) {
			mCloseButton.setRotation(direction);
		}
	}

	private void loadImage(Uri mUri) {
		// Releases any image held from an earlier load before starting a new fetch.
		CloseableReference.closeSafely(mImageRef);

		ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(mUri).build();
		// Callbacks run on a new single-thread executor, not on the UI thread.
		Fresco.getImagePipeline()
				.fetchDecodedImage(imageRequest, this)
				.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
					@Override
					protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
						// Intermediate results are skipped; only the final image is shown.
						if (!dataSource.isFinished()) {
							return;
						}

						// The reference is kept rather than closed here, so the bitmap stays valid
						// for the panorama view.
						mImageRef = dataSource.getResult();
						CloseableImage image = mImageRef.get();
						// Only bitmap-backed images can be shown; other image types are ignored.
						if (image instanceof CloseableBitmap) {
							Bitmap bitmap = ((CloseableBitmap) image).getUnderlyingBitmap();
							mVrView.loadImageFromBitmap(bitmap, null);
						}
					}

					@Override
					protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
						Throwable throwable = dataSource.getFailureCause();
						SnackbarHelper.showError(Photo360Activity.this, throwable);
					}
				}, Executors.newSingleThreadExecutor());
	}

	@Override
	protected void onPause() {
		super.onPause();
		mVrView.pauseRendering();
		// Stopped while paused; onResume turns it on again.
		mOrientationEventListener.disable();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mVrView.resumeRendering();
		Utils.hideSystemUi(getWindow());
		// Without an orientation sensor the listener stays off and the button keeps its first
		// placement.
		if (mOrientationEventListener.canDetectOrientation()) {
			mOrientationEventListener.enable();
		}
	}

	@Override
	protected void onDestroy() {
		// Shuts down the panorama view before releasing the image it was showing.
		mVrView.shutdown();
		CloseableReference.closeSafely(mImageRef);
		super.onDestroy();
	}

	/**
	 * State shared between the activity's subscriptions and the touch listener; the UI starts
	 * hidden and orientation starts at 0.
	 */
	private static class Model {
		public ObservableProperty<Uri> uri = new ObservableProperty<>(Uri.EMPTY);
		public ObservableProperty<Boolean> isUiHidden = new ObservableProperty<>(true);
		public ObservableProperty<Integer> orientation = new ObservableProperty<>(0);
		/**
		 * Relative pan steps in pixels, one per MOVE event.
		 */
		public PublishSubject<PointF> touchMoves = PublishSubject.create();
	}

	/**
	 * Turns raw touches on the transparent surface into pan deltas and tap toggles.
	 */
	private static class TouchSurfaceListener implements View.OnTouchListener {
		private final Model mModel;
		/**
		 * Position of the previous event, used to compute MOVE deltas.
		 */
		private float x;
		private float y;
		/**
		 * Position of ACTION_DOWN, used to tell a tap from a drag.
		 */
		private float ox;
		private float oy;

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
				case MotionEvent.ACTION_MOVE:
					// The delta is taken from the last event, not from the press, so each emitted
					// step is incremental.
					float dx = event.getX() - x;
					float dy = event.getY() - y;
					mModel.touchMoves.onNext(new PointF(dx, dy));
					x = event.getX();
					y = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					// A release close to the press point counts as a tap and toggles the UI
					dx = event.getX() - ox;
					dy = event.getY() - oy;
					// The tap threshold is a 5-pixel radius compared squared; e.g. a release 3 and
					// 3 pixels away gives 18, under 25, so the UI toggles.
					if ((dx * dx + dy * dy) < (5 * 5)) {
						mModel.isUiHidden.set(!mModel.isUiHidden.get());
					}
					break;
				default:
			}

			// Every event is consumed so this view keeps receiving the rest of the gesture.
			return true;
		}
	}
}
