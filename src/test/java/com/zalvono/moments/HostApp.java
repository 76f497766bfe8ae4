package com.zalvono.moments;

import java.io.File;

/**
 * The device's part of starting the app under Robolectric: a device gives every app a folder for
 * its native libraries (Fresco's SoLoader reads it), which Robolectric leaves unset.
 */
public class HostApp extends App {

    @Override
    public void onCreate() {
        File nativeLibs = new File(getFilesDir().getParentFile(), "lib");
        nativeLibs.mkdirs();
        // Set before super.onCreate, so the folder is there when the app's start-up reads it.
        getApplicationInfo().nativeLibraryDir = nativeLibs.getPath();
        super.onCreate();
    }
}
