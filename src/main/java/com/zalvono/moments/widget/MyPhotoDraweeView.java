package com.zalvono.moments.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import me.relex.photodraweeview.PhotoDraweeView;

/**
 * PhotoDraweeView that also reports when a finger leaves the view.
 */
public class MyPhotoDraweeView extends PhotoDraweeView {
    public interface OnTouchUpListener {
        void onTouchUp();
    }

    private OnTouchUpListener mOnTouchUpListener;

    public MyPhotoDraweeView(Context context) {
        super(context);
    }

    public MyPhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchUpListener(OnTouchUpListener listener) {
        mOnTouchUpListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mOnTouchUpListener != null) {
            mOnTouchUpListener.onTouchUp();
        }
        return super.dispatchTouchEvent(event);
    }
}
