// Stand-in for me.relex.photodraweeview.Attacher of the PhotoDraweeView library (not usable here):
// turns pinch, drag, tap and long press on the view into a zoom matrix and callbacks.
package me.relex.photodraweeview;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class Attacher implements View.OnTouchListener {
    public static final float MIN_SCALE = 1.0f;
    public static final float MID_SCALE = 1.75f;
    public static final float MAX_SCALE = 3.0f;

    private final PhotoDraweeView mView;
    private final Matrix mMatrix = new Matrix();
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private float mScale = MIN_SCALE;
    private OnViewTapListener mViewTapListener;
    private GestureDetector.OnDoubleTapListener mDoubleTapListener;

    public Attacher(PhotoDraweeView view) {
        mView = view;
        mGestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (mScale > MIN_SCALE) {
                    mMatrix.postTranslate(-dx, -dy);
                    mView.invalidate();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mView.performLongClick();
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mViewTapListener != null) {
                    mViewTapListener.onViewTap(mView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return mDoubleTapListener != null && mDoubleTapListener.onDoubleTap(e);
            }
        });
        mScaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                setScale(scale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale, float focalX, float focalY) {
        if (scale <= MIN_SCALE) {
            mMatrix.reset();
        } else {
            mMatrix.postScale(scale / mScale, scale / mScale, focalX, focalY);
        }
        mScale = scale;
        mView.invalidate();
    }

    void update() {
        setScale(MIN_SCALE, 0, 0);
    }

    Matrix getDrawMatrix() {
        return mMatrix;
    }

    void setOnViewTapListener(OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        mDoubleTapListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }
}
