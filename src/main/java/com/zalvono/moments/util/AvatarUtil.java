/*
 * Picks an avatar colour resource id by wrapping an integer index around an eight-entry palette.
 */
package com.zalvono.moments.util;

import com.zalvono.moments.R;

public class AvatarUtil {

    public static final int[] avatarColors = new int[]{
            R.color.avatarColor1,
            R.color.avatarColor2,
            R.color.avatarColor3,
            R.color.avatarColor4,
            R.color.avatarColor5,
            R.color.avatarColor6,
            R.color.avatarColor7,
            R.color.avatarColor8
    };

    public static int avatarColorId(int index) {
        // Index 10 selects slot 10 % 8 = 2; a negative index gives a negative remainder and
        // throws.
        return avatarColors[index % avatarColors.length];
    }
}
