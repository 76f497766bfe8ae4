/*
 * Holds the app's shared lookup tables and helpers. Extension and URI checks classify media as
 * image or video, and integer and string thumbnail size and status codes are converted both ways.
 * Placeholder drawables for converting or broken thumbnails are built and cached. A status string
 * built by getThumbStatusStrByInt carries a size prefix, which getThumbStatusResId and
 * getThumbStatusDrawable read back to pick a resource that is then scaled per view type. The other
 * methods read and write settings in two stores: the default SharedPreferences and the one named
 * Constant.PREF_NAME. Some of their keys depend on whether App is in team library mode, and
 * ServiceStatus splits connection errors into recoverable and irrecoverable sets.
 */
package com.zalvono.moments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.viewmodel.event.ExploreUnreadEvent;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class Common {
    /**
     * Lowercase extensions without a dot; getMediaTypeThroughExtentsion checks this list before
     * the video list, so an extension in both would count as an image.
     */
    public static final String[] IMAGE_FORMAT_LIST = {"jpg", "jpeg", "jpe", "bmp", "gif", "png", "tiff", "tif", "arw", "srf", "sr2", "dcr", "k25", "kdc", "cr2", "crw", "nef", "mrw", "ptx", "pef", "raf", "3fr", "erf", "mef", "mos", "orf", "rw2", "dng", "x3f", "raw", "heic"};
    /**
     * Image MIME subtypes, held without the part before the slash.
     */
    public static final String[] IMAGE_MIMETYPE_LIST = {"jpeg", "jpg", "pjpeg", "jp_", "pipeg", "bmp", "x-bmp", "x-bitmap", "x-xbitmap", "x-win-bitmap", "x-windows-bmp", "ms-bmp", "x-ms-bmp", "gif", "png", "tiff", "x-tiff", "x-sony-arw", "x-sony-srf", "x-sony-sr2", "x-kodak-dcr", "x-kodak-k25", "x-kodak-kdc", "cr2", "x-canon-cr2", "x-canon-crw", "x-nikon-nef", "x-minolta-mrw", "x-pentax-pex", "x-pentax-pef", "x-fuji-raf", "x-raw-hasselblad", "x-3fr", "x-epson-erf", "x-mamiya-mef", "x-leaf-mos", "x-olympus-orf", "x-panasonic-rw2", "x-panasonic-raw", "x-adobe-dng", "x-sigma-x3f", "heif-sequence", "heic-sequence", "heif", "heic"};

    /**
     * Extensions for getMediaTypeThroughExtentsion. ALLOW_FILM_EXT also holds f4v, m2ts, m2t and
     * mts, so those four pass isVideoSupported but give null from getMediaTypeThroughExtentsion.
     */
    public static final String[] VIDEO_FORMAT_LIST = {"asf", "wmv", "mpg", "mpeg", "mp4", "mov", "dat", "avi", "divx", "xvid", "flv", "m4v", "3gp", "3g2", "qt"};

    /**
     * The converting and broken values are matched as substrings elsewhere, so a size prefix such
     * as "xl_" may come before them.
     */
    public static final String THUMB_STATUS_STR_READY = "ready";
    public static final String THUMB_STATUS_STR_CONVERTING = "converting";
    public static final String THUMB_STATUS_STR_BROKEN = "broken";

    /**
     * READY is 0, which is also what getThumbStatusIntByStr returns for a null or empty string.
     */
    public static final int THUMB_STATUS_READY = 0;
    public static final int THUMB_STATUS_CONVERTING = 1;
    public static final int THUMB_STATUS_BROKEN = 2;

    public static final String THUMB_SIZE_STR_M = "m";
    public static final String THUMB_SIZE_STR_XL = "xl";
    public static final String THUMB_SIZE_STR_SM = "sm";
    public static final String THUMB_SIZE_STR_ORININAL = "orig";

    public static final int THUMB_SIZE_M = 0;
    public static final int THUMB_SIZE_XL = 1;
    public static final int THUMB_SIZE_ORIGINAL = 2;
    public static final int THUMB_SIZE_SM = 3;

    public static final String KEY_URI_LIST = "urilist";

    public static final int REQUEST_CODE_WRITE_PERMISSION = 1;

    public static final int REQUEST_DOCUMENT_TREE_DELETE = 4144;

    public static final String[] ALLOW_FILM_EXT = {"mpg", "mpeg", "avi", "wmv", "asf",
            "mov", "flv", "f4v", "3gp", "3g2", "mp4", "m4v", "qt", "divx", "xvid",
            "dat", "m2ts", "m2t", "mts"};

    /**
     * Matches by exact equality. Null or empty gives 0 (READY), and so does any combined string
     * such as "xl_converting", because only the bare "converting" and "broken" values match.
     */
    public static int getThumbStatusIntByStr(String thumbStatusStr) {
        if(TextUtils.isEmpty(thumbStatusStr)) {
            return 0;
        } else if(thumbStatusStr.equals(THUMB_STATUS_STR_CONVERTING)) {
            return THUMB_STATUS_CONVERTING;
        } else if(thumbStatusStr.equals(THUMB_STATUS_STR_BROKEN)) {
            return THUMB_STATUS_BROKEN;
        } else {
            return THUMB_STATUS_READY;
        }
    }

    /**
     * THUMB_SIZE_M (0) gives "m" and THUMB_SIZE_SM (3) gives "sm". Every other value,
     * THUMB_SIZE_XL (1) and THUMB_SIZE_ORIGINAL (2) included, falls to the else and gives "xl".
     */
    public static String getThumbSizeStrByInt(int size) {
        if(size == Common.THUMB_SIZE_M) {
            return THUMB_SIZE_STR_M;
        } if(size == Common.THUMB_SIZE_SM) {
            return THUMB_SIZE_STR_SM;
        } else {
            return THUMB_SIZE_STR_XL;
        }
    }

    /**
     * Size XL with CONVERTING gives "xl_converting", and M with BROKEN gives "m_broken". READY or
     * any other code returns plain "ready" with no size prefix, whatever the size.
     */
    public static String getThumbStatusStrByInt(int size, int thumbStatusInt) {
        if(thumbStatusInt == Common.THUMB_STATUS_CONVERTING) {
            return getThumbSizeStrByInt(size) + "_" + THUMB_STATUS_STR_CONVERTING;
        } else if(thumbStatusInt == Common.THUMB_STATUS_BROKEN) {
            return getThumbSizeStrByInt(size) + "_" + THUMB_STATUS_STR_BROKEN;
        }
        return THUMB_STATUS_STR_READY;
    }

    // view mode 1 is the year view, 2 the month view
    private static float getBrokenThumbScale(int type) {

        // Any other type, including the stored default view mode 3, keeps the bitmap at full size.
        switch(type) {
            case 2:
                return 0.75f;
            case 1:
                return 0.4f;
            default:
                return 1.0f;

        }
    }

    /**
     * Checks converting before broken, then whether the string starts with "xl". "xl_converting"
     * gives default_loading_xl and "sm_broken" gives default_fail_l. A string with neither status,
     * such as "ready", gives -1. Calling contains on a null string throws.
     */
    public static int getThumbStatusResId(String thumbStatusStr) {
        // XL
        if(thumbStatusStr.contains(Common.THUMB_STATUS_STR_CONVERTING)) {
            if(thumbStatusStr.startsWith(THUMB_SIZE_STR_XL)) {
                return R.drawable.default_loading_xl;
            }
            return R.drawable.default_loading_l;
        }
        else if(thumbStatusStr.contains(Common.THUMB_STATUS_STR_BROKEN)) {
            if(thumbStatusStr.startsWith(THUMB_SIZE_STR_XL)) {
                return R.drawable.default_fail_xl;
            }
            return R.drawable.default_fail_l;
        }
        return -1;
    }

    /**
     * Lazily filled caches, one per status and per view type, kept in static fields for the life
     * of the process.
     */
    private static Drawable sYearLoadingThumbDrawable;
    private static Drawable sMonthLoadingThumbDrawable;
    private static Drawable sDayLoadingThumbDrawable;

    private static Drawable sYearBrokenThumbDrawable;
    private static Drawable sMonthBrokenThumbDrawable;
    private static Drawable sDayBrokenThumbDrawable;

    /**
     * Each cache slot is built once, from the string of the first call that reaches it. It is then
     * returned for later calls with the same status and type, even if their size prefix differs.
     * Types 1 and 2 have their own slots, and every other type shares the third. Strings with
     * neither status skip the caches and build a new drawable on each call.
     */
    public static Drawable getThumbStatusDrawable(String thumbStatusStr, int type) {

        if(thumbStatusStr.contains(THUMB_STATUS_STR_CONVERTING)) {
            if(type == 1) {
                if(sYearLoadingThumbDrawable == null) {
                    sYearLoadingThumbDrawable = getThumbStatusDrawableFromResource(thumbStatusStr, type);
                }
                return sYearLoadingThumbDrawable;
            } else if(type == 2) {
                if(sMonthLoadingThumbDrawable == null) {
                    sMonthLoadingThumbDrawable = getThumbStatusDrawableFromResource(thumbStatusStr, type);
                }
                return sMonthLoadingThumbDrawable;
            } else {
                if(sDayLoadingThumbDrawable == null) {
                    sDayLoadingThumbDrawable = getThumbStatusDrawableFromResource(thumbStatusStr, type);
                }
                return sDayLoadingThumbDrawable;
            }

        } else if(thumbStatusStr.contains(THUMB_STATUS_STR_BROKEN)) {
            if(type == 1) {
                if(sYearBrokenThumbDrawable == null) {
                    sYearBrokenThumbDrawable = getThumbStatusDrawableFromResource(thumbStatusStr, type);
                }
                return sYearBrokenThumbDrawable;
            } else if(type == 2) {
                if(sMonthBrokenThumbDrawable == null) {
                    sMonthBrokenThumbDrawable = getThumbStatusDrawableFromResource(thumbStatusStr, type);
                }
                return sMonthBrokenThumbDrawable;
            } else {
                if(sDayBrokenThumbDrawable == null) {
                    sDayBrokenThumbDrawable = getThumbStatusDrawableFromResource(thumbStatusStr, type);
                }
                return sDayBrokenThumbDrawable;
            }
        } else {
            return getThumbStatusDrawableFromResource(thumbStatusStr, type);
        }
    }
    
    /**
     * Scales the status bitmap by getBrokenThumbScale, truncating the float sizes to int: a
     * 200x100 resource becomes 80x40 for type 1 and 150x75 for type 2. The resource must be a
     * BitmapDrawable, or the cast throws.
     */
    private static Drawable getThumbStatusDrawableFromResource(String thumbPath, int type) {
        Bitmap bitmap = ((BitmapDrawable)ContextCompat.getDrawable(App.getContext(), getThumbStatusResId(thumbPath))).getBitmap();
        float scale = getBrokenThumbScale(type);
        float newWidth = bitmap.getWidth() * scale;
        float newHeight = bitmap.getHeight() * scale;
        return new BitmapDrawable(App.getContext().getResources(), Bitmap.createScaledBitmap(bitmap, (int)newWidth, (int)newHeight, true));
    }

    /**
     * Each state carries a display string resource, and several share one; STARTED, UPLOADING and
     * WAITING all use upload_status_connected.
     */
    public enum ServiceStatus {

        STOP(R.string.upload_status_suspended),
        STARTED(R.string.upload_status_connected),
        UPLOADING(R.string.upload_status_connected),
        DOWNLOADING(R.string.downloading),
        WAITING(R.string.upload_status_connected),
        NO_WIFI(R.string.upload_status_no_wifi),
        NO_NETWORK(R.string.network_not_available),
        NO_CHARGE(R.string.upload_status_no_charge),
        RECONNECTING(R.string.upload_status_reconnecting),
        ERROR_CONN_FAILED(R.string.upload_status_connection_failed),
        ERROR_BAD_PATH(R.string.upload_status_bad_destination),
        ERROR_NO_PERMISSION(R.string.upload_status_no_permission),
        ERROR_ACCOUNT_FAILED(R.string.error_incorrect_account),
        ERROR_UNKNOWN(R.string.unknown_error_try_again),
        ERROR_EXCEED_QUOTA(R.string.error_space_not_enough),
        ERROR_SUBPATH_NO_PERMISSION(R.string.upload_status_no_permission),
        ERROR_QUICKCONNECT_FAILED(R.string.upload_status_quickconnect_id_not_found),
        ERROR_OTP_FAILED(R.string.error__login__otp_required),
        ERROR_LOGIN_FAILED(R.string.upload_status_connection_failed),
        ERROR_NO_STORAGE_PERMISSION(R.string.upload_status_no_permission),
        ERROR_NO_SUCH_API(R.string.error_package_not_found);

        private final int strId;

        ServiceStatus(int convertId) {
            strId = convertId;
        }

        private int getStringId() {
            return strId;
        }

        /**
         * True for the twelve ERROR_ states split between the two checks below. STOP, STARTED,
         * UPLOADING, DOWNLOADING, WAITING, NO_WIFI, NO_NETWORK, NO_CHARGE and RECONNECTING are not
         * errors.
         */
        public boolean isError() {
            return isIrrecoverableError() || isRecoverableError();
        }

        /**
         * The two sets are disjoint, so a new error state has to be added to exactly one of them
         * to count for isError.
         */
        public boolean isIrrecoverableError() {
            return equals(ERROR_UNKNOWN)
                    || equals(ERROR_CONN_FAILED)
                    || equals(ERROR_EXCEED_QUOTA)
                    || equals(ERROR_QUICKCONNECT_FAILED)
                    || equals(ERROR_LOGIN_FAILED)
                    || equals(ERROR_NO_SUCH_API);
        }

        public boolean isRecoverableError() {
            return equals(ERROR_ACCOUNT_FAILED)
                    || equals(ERROR_BAD_PATH)
                    || equals(ERROR_SUBPATH_NO_PERMISSION)
                    || equals(ERROR_NO_PERMISSION)
                    || equals(ERROR_OTP_FAILED)
                    || equals(ERROR_NO_STORAGE_PERMISSION);
        }
    };

    public static final String KEY_UPLOAD_ITEM = "UploadItem";

    public enum QualityBias {
        QUALITY,
        SPEED,
        AUTO
    }

    public enum MediaType {
        IMAGE,
        VIDEO
    }

    /**
     * Lowercases with the default locale, then needs an exact match in ALLOW_FILM_EXT. The
     * extension takes no leading dot, and a null argument throws.
     */
    public static boolean isVideoSupported(String videoFileExt) {
        videoFileExt=videoFileExt.toLowerCase();
        for(String ext : ALLOW_FILM_EXT){
            if(ext.equals(videoFileExt)){
                return true;
            }
        }
        return false;
    }

    public static MediaType getMediaTypeThroughUri(Uri uri) {
        String str = uri.toString();
        if (str.startsWith("content://")) {
            if (str.contains("images")) {
                return MediaType.IMAGE;
            } else if (str.contains("video")) {
                return MediaType.VIDEO;
            }
        }
        return null;
    }

    /**
     * The exponent is the integer part of the log to base unit, and it picks the prefix letter.
     * With si false, 1536 gives exp 1, "K" and "1.5 K"; with si true, 1500 gives "1.5 k". Values
     * below the unit, negatives included, come back as plain digits. The largest long reaches
     * exponent 6, the last letter. The decimal separator follows the default locale.
     */
    public static String toHumanReadableMagnitude(long number, boolean si) {
        int unit = si ? 1000 : 1024;
        if (number < unit) return String.valueOf(number);
        int exp = (int) (Math.log(number) / Math.log(unit));
        String pre = String.valueOf((si ? "kMGTPE" : "KMGTPE").charAt(exp - 1));
        return String.format("%.1f %s", number / Math.pow(unit, exp), pre);
    }

    /**
     * Lowercases with Locale.US and checks images first. Null or an unlisted extension such as
     * "txt" gives null.
     */
    public static MediaType getMediaTypeThroughExtentsion(String extension) {
        if (extension != null) {
            for (String ext : IMAGE_FORMAT_LIST) {
                if (ext.compareTo(extension.toLowerCase(Locale.US)) == 0) {
                    return MediaType.IMAGE;
                }
            }
            for (String ext : VIDEO_FORMAT_LIST) {
                if (ext.compareTo(extension.toLowerCase(Locale.US)) == 0) {
                    return MediaType.VIDEO;
                }
            }
        }
        return null;
    }

    /**
     * These two read the Constant.PREF_NAME store, not the default one. Drive items show unless
     * turned off, while team library browsing is denied unless it was stored as granted.
     */
    public static boolean isShowDriveItem(Context context) {
        return context.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE).getBoolean(Key.SHOW_DRIVE_ITEM, true);
    }

    public static boolean hasBrowseTeamLibPerm(Context context) {
        return context.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE).getBoolean(Key.HAS_BROWSE_TEAM_LIBRARY_PERMISSION, false);
    }

    /**
     * Both conditions are needed: server support reported by ConnectionManager and the stored
     * browse permission.
     */
    public static boolean showTeamLibFunctions(Context context) {
        return ConnectionManager.getInstance().supportsShareLibrary() && Common.hasBrowseTeamLibPerm(context);
    }

    /**
     * Reads the default store, falling back to the first entry of video_quality_value. The value
     * is matched to QUALITY or SPEED ignoring case, and any other string becomes AUTO.
     */
    public static QualityBias getQualityBias(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String value = sp.getString(Key.PLAY_QUALITY,
                context.getResources().getStringArray(R.array.video_quality_value)[0]);
        if (QualityBias.QUALITY.name().compareToIgnoreCase(value) == 0) {
            return QualityBias.QUALITY;
        } else if (QualityBias.SPEED.name().compareToIgnoreCase(value) == 0) {
            return QualityBias.SPEED;
        } else {
            return QualityBias.AUTO;
        }
    }

    /**
     * Gate for shouldConvertVideoUrlToHttp: true only for an HTTPS connection.
     */
    public static boolean shouldRespectForceHttpSetting() {
        // eliminate the HolePunch and Tunnnel cases.
        ConnectionManager connMgr = ConnectionManager.getInstance();
        return connMgr.isHttps() && !connMgr.isTunnel() && !connMgr.isHolePunch();
    }

    public static boolean shouldConvertVideoUrlToHttp() {

        if (shouldRespectForceHttpSetting()) {
            // default value is false!!
            return PreferenceManager.getDefaultSharedPreferences(App.getContext())
                    .getBoolean(Key.PREF_PLAYER_USE_HTTP, false);
        }
        else {
            return false;
        }
    }

    /**
     * The port is stored as a string, "5000" when unset. A stored value that is not a number makes
     * parseInt throw NumberFormatException.
     */
    public static int getPlayerHttpPort() {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(App.getContext())
                .getString(Key.PREF_PLAYER_HTTP_PORT, "5000"));
    }

    public static void setViewMode(int mode) {
        PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit()
                .putInt(Key.PREF_VIEW_MODE, mode).apply();
    }

    /**
     * Gives 3 when unset; 3 is also the value resetUserState writes back.
     */
    public static int getViewMode() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext())
                .getInt(Key.PREF_VIEW_MODE, 3);
    }

    /**
     * Writes the pref before posting the event. apply updates the in-memory value at once, so a
     * subscriber that reads the pref in its handler sees the new value.
     */
    public static void setExploreUnread(boolean unread) {
        App.getContext().getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(Key.PREF_EXPLORE_UNREAD, unread).apply();
        EventBus.getDefault().post(new ExploreUnreadEvent(unread));
    }

    /**
     * The key depends on App.isInTeamLibMode at call time, so personal and team libraries keep
     * separate assessment flags. The flag reads false when unset.
     */
    public static boolean isAssessmentEnabled() {
        return App.getContext().getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(Key.getPrefEnableAssessment(App.isInTeamLibMode()), false);
    }

    /**
     * Uses the same team-mode key split as the assessment flag, and reads 0 when unset.
     */
    public static int getDiscoveredMaxIdUnit() {
        return App.getContext().getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE)
                .getInt(Key.getDiscoveredMaxIdUnit(App.isInTeamLibMode()),0);
    }

    public static void setAssessmentEnabled(boolean assessmentEnabled) {
        App.getContext().getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(Key.getPrefEnableAssessment(App.isInTeamLibMode()), assessmentEnabled).apply();
    }

    /**
     * Null until the first read. After that the cached value is returned without reading the
     * store, so a value changes for callers only through the setter.
     */
    private static Boolean isNeedShowEditLiveRemind = null;

    public static boolean isNeedShowEditLiveRemindMsg() {
        if(isNeedShowEditLiveRemind == null) {
            isNeedShowEditLiveRemind = App.getContext().getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE)
                    .getBoolean(Key.PREF_NEED_SHOW_EDIT_LIVE_REMIND, true);
        }
        return isNeedShowEditLiveRemind;
    }

    /**
     * Updates the cache before persisting, so isNeedShowEditLiveRemindMsg returns the new value
     * immediately.
     */
    public static void setNeedShowEditLiveRemindMsg(boolean boo) {
        isNeedShowEditLiveRemind = boo;
        App.getContext().getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(Key.PREF_NEED_SHOW_EDIT_LIVE_REMIND, boo).apply();
    }

    /**
     * Restores the edit reminder to shown and the view mode to 3. Other settings, such as the
     * assessment flags, are left unchanged.
     */
    public static void resetUserState() {
        setNeedShowEditLiveRemindMsg(true);
        setViewMode(3);
    }
}
