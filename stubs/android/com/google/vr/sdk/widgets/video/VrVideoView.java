// Stand-in for com.google.vr.sdk.widgets.video.VrVideoView of the Google VR SDK (not served by a
// Maven registry): plays the video with a MediaPlayer, without a picture, and starts once loaded.
package com.google.vr.sdk.widgets.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;

import com.google.vr.sdk.widgets.common.VrWidgetView;

import java.io.IOException;

public class VrVideoView extends VrWidgetView {
    public static class Options {
    }

    private MediaPlayer mPlayer;
    private VrVideoEventListener mEventListener = new VrVideoEventListener();
    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            if (mPlayer != null) {
                mEventListener.onNewFrame();
                postDelayed(this, 16);
            }
        }
    };

    public VrVideoView(Context context) {
        super(context);
    }

    public VrVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEventListener(VrVideoEventListener listener) {
        mEventListener = listener;
    }

    public void loadVideo(Uri uri, Options options) throws IOException {
        final MediaPlayer player = new MediaPlayer();
        player.setDataSource(getContext(), uri);
        player.setOnPreparedListener(mp -> post(() -> {
            mp.start();
            mEventListener.onLoadSuccess();
            postDelayed(mFrame, 16);
        }));
        player.setOnCompletionListener(mp -> post(() -> mEventListener.onCompletion()));
        player.setOnErrorListener((mp, what, extra) -> {
            post(() -> mEventListener.onLoadError("Video error " + what + "/" + extra));
            return true;
        });
        mPlayer = player;
        player.prepareAsync();
    }

    public void playVideo() {
        mPlayer.start();
    }

    public void pauseVideo() {
        mPlayer.pause();
    }

    public void seekTo(long positionMs) {
        mPlayer.seekTo((int) positionMs);
    }

    public long getCurrentPosition() {
        return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return mPlayer == null ? 0 : mPlayer.getDuration();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
