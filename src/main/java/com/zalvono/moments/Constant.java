/*
 * Holds app-wide constants: the settings store name, album limits, store-place strings, and a 400
 * dp padding height converted to pixels.
 */
package com.zalvono.moments;

import com.zalvono.moments.util.Utils;

public class Constant {
    public static final int ALBUM_TAB_PADDING_HEIGHT = Utils.dp2px(400.0F, App.getContext());
    public static final int ALBUM_NAME_MAX_LENGTH = 50;

    public static final String PREF_NAME = "setting_pref";

    public static final String STORE_PLACE_PHOTO = "photo";
    public static final String STORE_PLACE_DRIVE = "drive";
}
