package com.zalvono.moments;

import com.facebook.imageformat.ImageFormat;
import com.facebook.imagepipeline.transcoder.ImageTranscoder;
import com.facebook.imagepipeline.transcoder.MultiImageTranscoderFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's part of Fresco's transcoding: the native JPEG transcoder is a native library for
 * Android that the JVM host can't load, so under Robolectric there is none and Fresco takes its
 * Java transcoder, as it does where the native one is missing. Used with
 * instrumentedPackages = "com.facebook.imagepipeline.transcoder".
 */
@Implements(MultiImageTranscoderFactory.class)
public class ShadowMultiImageTranscoderFactory {

    @Implementation
    protected ImageTranscoder getNativeImageTranscoder(ImageFormat imageFormat, boolean isResizingEnabled) {
        // No native transcoder for any format or resize setting.
        return null;
    }
}
