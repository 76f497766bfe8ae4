/*
 * Runs a native super-resolution model on bitmaps, upscaling each side by four. Loading the
 * "synosr" library is a class-load side effect, and SetUpNeuralNetwork must first run initSRModel
 * on a background thread, which sets the shared isModelLoaded flag on success. Until that flag is
 * set, getSuperResolution returns the input bitmap unchanged. Once it is set, the input is shrunk
 * if needed so both sides fit SIZE_LIMIT. Its ARGB pixels are passed to processSR and the returned
 * array is wrapped in a bitmap four times as wide and tall. Any exception on that path yields
 * null.
 */
package com.zalvono.synoml.super_resolution;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

public class SRWorkspace {
    /**
     * Cap on the longer side of the image sent to the model; the output is therefore at most 1800
     * pixels on a side.
     */
    public static int SIZE_LIMIT = 450;
    public static String MODEL_NAME = "sr_model";
    public static String LOG_TAG = "SR_LOG";
    /**
     * Written by the background setup task and read by getSuperResolution with no synchronization.
     */
    private static boolean isModelLoaded = false;

    static {
        System.loadLibrary("synosr");
    }

    public static Bitmap getSuperResolution(Bitmap src) {
        Bitmap raw_src = src;
        // Null input or an unloaded model returns the original reference, not a copy and not null.
        if (src == null || !isModelLoaded) {
            return raw_src;
        }
        Bitmap src2 = getRestrictedSrc(src);
        int srcWidth = src2.getWidth();
        int srcHeight = src2.getHeight();
        Bitmap sr_bm = null;
        int[] rgbs = new int[(srcWidth * srcHeight)];
        try {
            src2.getPixels(rgbs, 0, srcWidth, 0, 0, srcWidth, srcHeight);
            // Height is passed before width; the returned array must hold (4*width)*(4*height)
            // pixels or setPixels below throws.
            int[] outRGBs = processSR(srcHeight, srcWidth, rgbs);
            // The model upscales by a factor of 4 in each dimension
            sr_bm = Bitmap.createBitmap(srcWidth * 4, srcHeight * 4, Bitmap.Config.ARGB_8888);
            sr_bm.setPixels(outRGBs, 0, sr_bm.getWidth(), 0, 0, sr_bm.getWidth(), sr_bm.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "[SR fail to process]: " + e.getMessage());
            // A processing failure gives null, unlike the not-loaded case, which returns the
            // source.
            sr_bm = null;
        }
        return sr_bm;
    }

    private static Bitmap getRestrictedSrc(Bitmap src) {
        Bitmap raw_src = src;
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        // Strict comparison: an image with either side exactly 450 goes through scaling. For
        // 450x300 that scaling keeps the same size.
        if (srcWidth < SIZE_LIMIT && srcHeight < SIZE_LIMIT) {
            return raw_src;
        }
        int dstWidth;
        int dstHeight;
        // Square images take the else branch; both branches give 450 on that side.
        if (srcWidth > srcHeight) {
            // Integer division runs before floor, so the result is truncated. For 900x600:
            // 600*450/900 = 300, giving 450x300.
            dstHeight = (int) Math.floor((double) ((srcHeight * SIZE_LIMIT) / srcWidth));
            dstWidth = SIZE_LIMIT;
        } else {
            dstWidth = (int) Math.floor((double) ((srcWidth * SIZE_LIMIT) / srcHeight));
            dstHeight = SIZE_LIMIT;
        }
        return Bitmap.createScaledBitmap(src, dstWidth, dstHeight, false);
    }

    private static native void initSRModel(AssetManager assetManager, String modelName);

    private static native int[] processSR(int height, int width, int[] pixels);

    public static class SetUpNeuralNetwork extends AsyncTask<Void, Void, Void> {
        private AssetManager modelMgr = null;

        public SetUpNeuralNetwork(AssetManager modelMgr) {
            this.modelMgr = modelMgr;
        }

        protected Void doInBackground(Void[] params) {
            // Without an asset manager the model stays unloaded and getSuperResolution keeps
            // returning its input.
            if (this.modelMgr == null) {
                return null;
            }
            try {
                SRWorkspace.initSRModel(this.modelMgr, SRWorkspace.MODEL_NAME);
                // Set only after initSRModel returns without throwing; a failed init leaves the
                // flag false and is only logged.
                SRWorkspace.isModelLoaded = true;
            } catch (Exception e) {
                Log.d(SRWorkspace.LOG_TAG, "[SR fail to initialize]: " + e.getMessage());
            }
            return null;
        }
    }
}
