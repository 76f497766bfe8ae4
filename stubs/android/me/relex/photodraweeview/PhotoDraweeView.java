// Stand-in for me.relex.photodraweeview.PhotoDraweeView of the PhotoDraweeView library (not usable here):
// a Fresco view drawn through the zoom matrix of its Attacher.
package me.relex.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoDraweeView extends SimpleDraweeView {
    private final Attacher mAttacher;

    public PhotoDraweeView(Context context) {
        this(context, null);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAttacher = new Attacher(this);
        setOnTouchListener(mAttacher);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.concat(mAttacher.getDrawMatrix());
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    public Attacher getAttacher() {
        return mAttacher;
    }

    public float getMinimumScale() {
        return Attacher.MIN_SCALE;
    }

    public void setScale(float scale) {
        mAttacher.setScale(scale, getWidth() / 2f, getHeight() / 2f);
    }

    // Fresco already fits the image into the view, so a new image only resets the zoom.
    public void update(int imageInfoWidth, int imageInfoHeight) {
        mAttacher.update();
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mAttacher.setOnViewTapListener(listener);
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        mAttacher.setOnDoubleTapListener(listener);
    }
}
