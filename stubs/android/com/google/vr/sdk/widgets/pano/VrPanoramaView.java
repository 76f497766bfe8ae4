// Stand-in for com.google.vr.sdk.widgets.pano.VrPanoramaView of the Google VR SDK (not served by a
// Maven registry): shows the panorama bitmap flat in an ImageView.
package com.google.vr.sdk.widgets.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.google.vr.sdk.widgets.common.VrWidgetView;

public class VrPanoramaView extends VrWidgetView {
    public static class Options {
    }

    private final ImageView mImageView;
    private VrPanoramaEventListener mEventListener;

    public VrPanoramaView(Context context) {
        this(context, null);
    }

    public VrPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setEventListener(VrPanoramaEventListener listener) {
        mEventListener = listener;
    }

    // May be called from any thread; the view is updated on the UI thread.
    public void loadImageFromBitmap(Bitmap bitmap, Options options) {
        // Options are ignored here; the SDK reads the input type from them.
        post(() -> {
            mImageView.setImageBitmap(bitmap);
            if (mEventListener != null) {
                mEventListener.onLoadSuccess();
            }
        });
    }
}
