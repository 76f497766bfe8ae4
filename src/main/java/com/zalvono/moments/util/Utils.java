package com.zalvono.moments.util;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Size;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.zalvono.moments.App;
import com.zalvono.moments.R;
import com.zalvono.moments.model.item.ShareRoleItem;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Utils {

    /**
     * Free space below this many bytes counts as a full SD card.
     */
    private static final long SD_CARD_MIN_FREE_BYTES = 50L * 1024 * 1024;

    // ---------------------------------------------------------------- grid sizes
    // View mode 1 is the year view (smallest cells), 2 the month view and 3 the day view.

    /**
     * Smallest cell width in px for a view mode.
     */
    public static int getGridMinWidth(Context context, int viewMode) {
        switch (viewMode) {
            case 1:
                return dp2px(30, context);
            case 2:
                return dp2px(60, context);
            case 3:
            default:
                return dp2px(100, context);
        }
    }

    /**
     * Gap in px between two cells for a view mode.
     */
    public static int getGridMinIntervalWidth(Context context, int viewMode) {
        switch (viewMode) {
            case 1:
                return dp2px(1, context);
            case 2:
                return dp2px(2, context);
            case 3:
            default:
                return context.getResources().getDimensionPixelSize(R.dimen.griditem_interval_large);
        }
    }

    /**
     * As many columns of at least the mode's minimum width as fit in layoutWidth, never fewer than
     * one.
     */
    public static int calculateImageColumns(Context context, int layoutWidth, int viewMode) {
        final int interval = getGridMinIntervalWidth(context, viewMode);
        final int columns = (layoutWidth + interval) / (getGridMinWidth(context, viewMode) + interval);
        return Math.max(1, columns);
    }

    public static int calculateImageColumns(Context context, int viewMode) {
        return calculateImageColumns(context, getWindowWidth(context), viewMode);
    }

    /**
     * Cell width once the gaps between the columns are taken out of layoutWidth.
     */
    public static int calculateImageWidth(Context context, int layoutWidth, int viewMode) {
        final int columns = calculateImageColumns(context, layoutWidth, viewMode);
        final int interval = getGridMinIntervalWidth(context, viewMode);
        return (layoutWidth - interval * (columns - 1)) / columns;
    }

    /**
     * Rows a year shows in the year view before it is cut short.
     */
    public static int getRowCountInYearView(Context context) {
        return isPortrait(context) ? 4 : 2;
    }

    // ---------------------------------------------------------------- screen

    public static int dp2px(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static Size getWindowSize(Context context) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return new Size(size.x, size.y);
    }

    public static int getWindowWidth(Context context) {
        return getWindowSize(context).getWidth();
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void hideSoftKeyboard(Context context, IBinder windowToken) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /**
     * Full screen: status and navigation bars hidden, coming back only for a swipe from the edge.
     */
    public static void hideSystemUi(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void keepAwake(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // ---------------------------------------------------------------- text

    /**
     * Duration in milliseconds as "m:ss", or "h:mm:ss" from one hour on; a negative duration (no
     * video) gives "".
     */
    public static String getStringFromDuration(long duration) {
        if (duration < 0) {
            return "";
        }
        final long totalSeconds = duration / 1000;
        final long hours = totalSeconds / 3600;
        final long minutes = (totalSeconds % 3600) / 60;
        final long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * Time in milliseconds in the EXIF form "yyyy:MM:dd HH:mm:ss".
     */
    public static String formatDateTime(long time) {
        return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /**
     * The current locale as an Accept-Language tag, e.g. "en-US".
     */
    public static String getCurrentLocaleAcceptLanguage() {
        return Locale.getDefault().toLanguageTag();
    }

    /**
     * Names of the users and groups an album is privately shared with, comma separated; with
     * nobody in the list the plain "private shared" text is given.
     */
    public static String getPrivateRoleString(Context context, List<ShareRoleItem> roles) {
        if (roles == null || roles.isEmpty()) {
            return context.getString(R.string.str_private_shared);
        }
        final List<String> names = new ArrayList<>();
        for (ShareRoleItem role : roles) {
            names.add(role.getName());
        }
        return android.text.TextUtils.join(", ", names);
    }

    /**
     * Joins the parts that pass the filter with the separator between them.
     */
    public static String join(String separator, Predicate<String> filter, String[] parts) {
        final StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part == null || !filter.test(part)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(part);
        }
        return sb.toString();
    }

    public static <T> List<T> filter(List<T> list, Predicate<T> predicate) {
        final List<T> result = new ArrayList<>();
        for (T item : list) {
            if (predicate.test(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public static String getMD5Code(String source) throws NoSuchAlgorithmException {
        final MessageDigest md = MessageDigest.getInstance("MD5");
        final byte[] digest = md.digest(source.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        final StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- file names

    /**
     * Splits "name.ext" into {"name", "ext"}; a name without a dot gives an empty extension.
     */
    public static String[] getNameAndExtension(String fileName) {
        final int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return new String[]{fileName, ""};
        }
        return new String[]{fileName.substring(0, dot), fileName.substring(dot + 1)};
    }

    public static String getNameFromPath(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Lower-cases only the extension: "IMG_1.JPG" becomes "IMG_1.jpg".
     */
    public static String toLowerCaseExt(String fileName) {
        final int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot < fileName.lastIndexOf('/')) {
            return fileName;
        }
        return fileName.substring(0, dot) + fileName.substring(dot).toLowerCase(Locale.US);
    }

    /**
     * A path that no file has yet: "a.jpg" stays as is when free, else becomes "a(1).jpg",
     * "a(2).jpg" and so on.
     */
    public static String getProperName(String path) {
        final File file = new File(path);
        if (!file.exists()) {
            return path;
        }
        final String[] nameAndExt = getNameAndExtension(file.getName());
        final String ext = nameAndExt[1].isEmpty() ? "" : "." + nameAndExt[1];
        File candidate;
        int i = 1;
        do {
            candidate = new File(file.getParentFile(), nameAndExt[0] + "(" + i++ + ")" + ext);
        } while (candidate.exists());
        return candidate.getPath();
    }

    // ---------------------------------------------------------------- files

    /**
     * Takes a plain path or a file:// or content:// uri string.
     */
    public static boolean isFileExists(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        if (!path.contains("://")) {
            return new File(path).exists();
        }
        final Uri uri = Uri.parse(path);
        if ("file".equals(uri.getScheme())) {
            return uri.getPath() != null && new File(uri.getPath()).exists();
        }
        try (ParcelFileDescriptor pfd = App.getContext().getContentResolver().openFileDescriptor(uri, "r")) {
            return pfd != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static void copyFile(String srcPath, String destPath) throws IOException {
        try (InputStream in = new FileInputStream(srcPath);
             OutputStream out = new FileOutputStream(destPath)) {
            final byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Makes the folder and its parents when missing.
     */
    public static boolean createFolderData(String path) {
        final File folder = new File(path);
        return folder.isDirectory() || folder.mkdirs();
    }

    public static boolean checkSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSDCardFull() {
        final File dir = Environment.getExternalStorageDirectory();
        if (dir == null || !dir.exists()) {
            return true;
        }
        return new StatFs(dir.getPath()).getAvailableBytes() < SD_CARD_MIN_FREE_BYTES;
    }

    /**
     * Empties the app's cache folder and the photo cache folder.
     */
    public static void deleteCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(new File(CacheUtils.getCacheFolderPath()));
    }

    private static void deleteContents(File dir) {
        final File[] children = dir != null ? dir.listFiles() : null;
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }

    // ---------------------------------------------------------------- media store

    public static String getRealPathFromURI(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return queryString(context, uri, MediaStore.MediaColumns.DATA);
    }

    /**
     * Last modified time in milliseconds, 0 when unknown.
     */
    public static long getModifiedTimeFromURI(Context context, Uri uri) {
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return new File(uri.getPath()).lastModified();
        }
        final String seconds = queryString(context, uri, MediaStore.MediaColumns.DATE_MODIFIED);
        return seconds != null ? Long.parseLong(seconds) * 1000 : 0;
    }

    /**
     * Time taken in milliseconds; falls back to the modified time when the store has none.
     */
    public static long getTakenTimeFromURI(Context context, Uri uri) {
        final String taken = queryString(context, uri, MediaStore.Images.ImageColumns.DATE_TAKEN);
        return taken != null ? Long.parseLong(taken) : getModifiedTimeFromURI(context, uri);
    }

    private static String queryString(Context context, Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndex(column);
                if (index != -1) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // The provider does not know the column.
        }
        return null;
    }

    // ---------------------------------------------------------------- reflection

    /**
     * Reads a field that the class does not expose, looking through its superclasses too.
     */
    public static Object getPrivateField(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                final Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass());
    }

    // ---------------------------------------------------------------- rx

    /**
     * Emits an item only after the source has stayed quiet for the given time, so only the last of
     * a quick run of items gets through.
     */
    public static <T> Observable<T> debounceTail(Observable<T> source, long time, TimeUnit unit) {
        return source.debounce(time, unit);
    }

    /**
     * Runs fn(arg) on the scheduler, failing after timeoutSeconds.
     */
    public static <T, R> Single<R> doAsync(Function<T, R> fn, T arg, long timeoutSeconds, Scheduler scheduler) {
        return Single.fromCallable(() -> fn.apply(arg))
                .subscribeOn(scheduler)
                .timeout(timeoutSeconds, TimeUnit.SECONDS, scheduler);
    }

    /**
     * Runs fn on the first argument; fn on the second one starts only when the first has failed or
     * has not answered within hesitationSeconds. Whichever then succeeds first is taken. Fails only
     * when both fail or timeoutSeconds pass.
     */
    public static <T, R> Single<R> doAsyncPreferFirstWithHesitation(Function<T, R> fn, T first, T second,
                                                                   long timeoutSeconds, long hesitationSeconds,
                                                                   Scheduler scheduler) {
        final Single<R> firstResult = Single.fromCallable(() -> fn.apply(first))
                .subscribeOn(scheduler)
                .cache();
        final Single<R> secondResult = Single.fromCallable(() -> fn.apply(second))
                .subscribeOn(scheduler);
        final Completable hesitation = Completable.ambArray(
                Completable.timer(hesitationSeconds, TimeUnit.SECONDS, scheduler),
                firstResult.ignoreElement().andThen(Completable.never()).onErrorComplete());
        return Observable.mergeDelayError(firstResult.toObservable(),
                        hesitation.andThen(secondResult.toObservable()))
                .firstOrError()
                .timeout(timeoutSeconds, TimeUnit.SECONDS, scheduler);
    }
}
