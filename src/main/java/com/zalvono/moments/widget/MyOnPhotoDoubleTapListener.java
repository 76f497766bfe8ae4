package com.zalvono.moments.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

import me.relex.photodraweeview.Attacher;

/**
 * Double tap zooms an unzoomed photo in around the tapped point, and zooms any zoomed photo back out.
 */
public class MyOnPhotoDoubleTapListener implements GestureDetector.OnDoubleTapListener {
    private final Attacher mAttacher;

    public MyOnPhotoDoubleTapListener(Attacher attacher) {
        mAttacher = attacher;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        float scale = mAttacher.getScale() > Attacher.MIN_SCALE ? Attacher.MIN_SCALE : Attacher.MID_SCALE;
        mAttacher.setScale(scale, e.getX(), e.getY());
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}
