/*
 * Represents one file in the upload queue as a list row: it holds the file's identity, size,
 * progress, status, target album and error code, and renders them into an UploadItemViewHolder.
 * Items come from a content Uri through fromUri, which works out name, extension, size and media
 * type and returns null for unsupported media, or they are restored from a Parcel. bindViewHolder
 * tags the row view with the item so the holder's more button can find it later and pass it to the
 * onDataChangeListener for delete, pause or resume. Equality rests on row id, uri and modification
 * time, so progress and status changes do not alter identity.
 */
package com.zalvono.moments.upload;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.zalvono.moments.Common;
import com.zalvono.moments.Common.MediaType;
import com.zalvono.moments.R;
import com.zalvono.moments.network.ApiException;
import com.zalvono.moments.util.SnackbarHelper;
import com.zalvono.moments.util.SynoLog;
import com.zalvono.moments.util.Utils;
import com.zalvono.sylib.util.FileUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.ISectionable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class UploadItem extends AbstractFlexibleItem<UploadItem.UploadItemViewHolder> implements Parcelable, ISectionable<UploadItem.UploadItemViewHolder, UploadHeaderItem> {

    private static String LOG_TAG = UploadItem.class.getSimpleName();

    /**
     * Same value as the default albumId, which bindViewHolder treats as no album and hides the
     * album line.
     */
    public static final int UPLOAD_TO_ALBUM_TIMELINE = -1;

    /**
     * Set separately after construction and not written to the Parcel, so a restored item has
     * rowId 0, which changes its equals and hashCode results.
     */
    private long rowId;
    private String uri;
    private String ext;
    private String baseName;
    private long lastModified;
    private long fileSize;
    /**
     * Bytes uploaded so far, used for the progress bar and size text; like rowId it is not
     * parceled and restarts at 0.
     */
    private long bytesRead;
    private TASK_STATUS status;
    private int albumId = -1;
    private String albumName = "";
    private boolean toTeamLib = false;
    /**
     * Zero means no error; any other value replaces the size and album lines with an interpreted
     * message in bindViewHolder.
     */
    private int errorCode = 0;

    /**
     * Each status carries a fixed int that is written to the Parcel and read back through
     * valueOf(int).
     */
    public enum TASK_STATUS {
        TASK_WATING(0),
        TASK_UPLOADING(1),
        TASK_PAUSED(2),
        TASK_COMPLETED(3),
        TASK_ERROR(4),
        TASK_UNKNOWN(5);

        private final int value;

        TASK_STATUS(int value) {
            this.value = value;
        }

        /**
         * Maps a stored int back to a status; any value outside 0 to 4, such as 7 or -1, becomes
         * TASK_UNKNOWN instead of failing. This overloads the built-in valueOf(String).
         */
        static TASK_STATUS valueOf(int value) {
            switch (value) {
                case 0:
                    return TASK_WATING;
                case 1:
                    return TASK_UPLOADING;
                case 2:
                    return TASK_PAUSED;
                case 3:
                    return TASK_COMPLETED;
                case 4:
                    return TASK_ERROR;
                default:
                    return TASK_UNKNOWN;
            }
        }

        public int getValue() {
            return value;
        }

        public boolean isCompleted() {
            return this == TASK_COMPLETED;
        }

        public boolean isWaiting() {
            return this == TASK_WATING;
        }

        public boolean isUploading() {
            return this == TASK_UPLOADING;
        }

        public boolean isPaused() {
            return this == TASK_PAUSED;
        }

        public boolean isError() {
            return  this == TASK_ERROR;
        }
    }

    /**
     * New items always start waiting, with albumId -1, an empty album name and errorCode 0 from
     * the field defaults.
     */
    public UploadItem(long fileSize, String uri, String ext, String base, long lastModified, boolean isTeamLib) {
        this.fileSize = fileSize;
        this.uri = uri;
        this.ext = ext;
        this.baseName = base;
        this.lastModified = lastModified;
        this.status = TASK_STATUS.TASK_WATING;
        this.toTeamLib = isTeamLib;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other corrupts every later field.
     */
    public UploadItem(Parcel in) {
        fileSize = in.readLong();
        uri = in.readString();
        ext = in.readString();
        baseName = in.readString();
        lastModified = in.readLong();
        status = TASK_STATUS.valueOf(in.readInt());
        albumId = in.readInt();
        albumName = in.readString();
        errorCode = in.readInt();
        toTeamLib = in.readByte() != 0;
    }

    public void setRowId(long id) {
        this.rowId = id;
    }

    public long getRowId() {
        return this.rowId;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public String getExt() {
        return this.ext;
    }

    public String getBaseName() {
        return this.baseName;
    }

    /**
     * Joins base and extension, e.g. IMG_1 and jpg give IMG_1.jpg; fromUri's fallback extension
     * yields names ending in .unknown.
     */
    public String getFullName() {
        return this.baseName + "." + this.ext;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getLastModified() {
        return this.lastModified;
    }

    public void setBytesRead(long bytesRead) {
        this.bytesRead = bytesRead;
    }

    public long getBytesRead() {
        return bytesRead;
    }

    public TASK_STATUS getStatus() {
        return this.status;
    }

    public void setStatus(TASK_STATUS status) {
        this.status = status;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public boolean isToTeamLib() {
        return toTeamLib;
    }

    public void setToTeamLib(boolean toTeamLib) {
        this.toTeamLib = toTeamLib;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(fileSize);
        parcel.writeString(uri);
        parcel.writeString(ext);
        parcel.writeString(baseName);
        parcel.writeLong(lastModified);
        // Writes the numeric status value rather than the ordinal or name, matching
        // TASK_STATUS.valueOf(int) on the read side.
        parcel.writeInt(status.value);
        parcel.writeInt(albumId);
        parcel.writeString(albumName);
        parcel.writeInt(errorCode);
        parcel.writeByte((byte) (toTeamLib ? 1 : 0));
    }

    public static final Creator<UploadItem> CREATOR = new Creator<UploadItem>() {
        @Override
        public UploadItem createFromParcel(Parcel parcel) {
            return new UploadItem(parcel);
        }

        @Override
        public UploadItem[] newArray(int i) {
            return new UploadItem[i];
        }
    };

    /**
     * Returns null for a null uri or for media that is neither an image nor a supported video. In
     * the unsupported cases it also posts a snackbar, which requires context to be an Activity
     * because of the cast.
     */
    public static UploadItem fromUri(Context context, Uri uri, boolean toTeamLib) {
        if (uri == null)
            return null;

        ContentResolver cr = context.getContentResolver();
        long lastModified = Utils.getModifiedTimeFromURI(context, uri);
        String path = Utils.getRealPathFromURI(context, uri);

        String fullName[] = null;
        // Without a file path, the name comes from the display name column; until that is found,
        // the base is built from the taken time and the extension is the literal unknown.
        if (path == null) {
            String[] projection = { MediaStore.Images.Media.DISPLAY_NAME };
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            fullName = new String[2];
            String photoTime = Utils.formatDateTime(Utils.getTakenTimeFromURI(context, uri));
            fullName[0] = generateNewNameThroughDate(photoTime);
            fullName[1] = "unknown";

            if (cursor != null) {
                try {
                    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                    if (column_index != -1) {
                        if (cursor.moveToFirst()) {
                            String name = cursor.getString(column_index);
                            // Only the first row is read; its name is split into base and
                            // extension, replacing both fallback parts.
                            fullName = Utils.getNameAndExtension(name);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        } else
            fullName = Utils.getNameAndExtension(Utils.getNameFromPath(path));

        // Size stays 0 if the descriptor cannot be opened or read; the exception is printed and
        // the item is still built.
        long fileSize = 0;
        try {
            AssetFileDescriptor descriptor = cr.openAssetFileDescriptor(uri, "r");
            fileSize = descriptor.getLength();
            descriptor.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        UploadItem item = null;
        // The uri decides the media type first; the extension is consulted only when the uri gives
        // none.
        MediaType type = Common.getMediaTypeThroughUri(uri);

        if (type == null) {
            type = Common.getMediaTypeThroughExtentsion(fullName[1]);
        }

        if (MediaType.IMAGE == type) {
            item = new UploadItem(fileSize, uri.toString(), fullName[1], fullName[0], lastModified, toTeamLib);

        } else if (MediaType.VIDEO == type) {
            // An unsupported video extension leaves item null, so the caller gets null after the
            // message is posted.
            if (!Common.isVideoSupported(fullName[1])) {
                final Activity activity = (Activity)context;
                // runOnUiThread posts the snackbar to the main thread even when fromUri runs on
                // another thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SnackbarHelper.show(activity.getString(R.string.unsupport_format));
                    }
                });            }
            else {
                item = new UploadItem(fileSize, uri.toString(), fullName[1], fullName[0], lastModified, toTeamLib);
            }
        } else {
            final Activity activity = (Activity)context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SnackbarHelper.show(activity.getString(R.string.unsupport_format));
                }
            });
        }

        if (item != null)
            SynoLog.d(LOG_TAG, " fileName = " + item.getFullName() + " , size = " + item.getFileSize());

        return item;
    }

    // Builds a fallback base name from a formatted date, e.g. "IMG_20200101_120000"
    private static String generateNewNameThroughDate(String dbName){

        // Null input gives null, which then becomes the base name. Example: 20200101 12:00:00
        // loses its colons and its space becomes an underscore, giving IMG_20200101_120000.
        String result = null;
        if(dbName != null) {
            result = dbName;
            result = "IMG_" + result.replace(":", "").replace(" ", "_");
        }
        return result;
    }

    /**
     * Ignores status, progress, album and error, so one queued file stays equal to itself as its
     * upload advances.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof UploadItem) {
            UploadItem item = (UploadItem) o;
            return item.getRowId() == rowId && item.getUri().equals(uri) && item.getLastModified() == lastModified;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields equals compares, weighting rowId by 31 squared and uri by 31
        // with int wrap-around, so equal items hash alike.
        return ((Long.valueOf(rowId).hashCode() * 31 * 31 + uri.hashCode() * 31 + Long.valueOf(lastModified).hashCode()) % Integer.MAX_VALUE);
    }

    public interface onDataChangeListener {
        void deleteTask(UploadItem item);

        void pausedTask(UploadItem item);

        void resumeTask(UploadItem item);
    }

    /**
     * Must be set before a holder's menu is used, since onClickMore calls it directly for every
     * action.
     */
    public onDataChangeListener mDataChangeListener;

    /**
     * Section header used by the flexible adapter for grouping; it is not parceled.
     */
    UploadHeaderItem header;

    @Override
    public UploadHeaderItem getHeader() {
        return header;
    }

    @Override
    public void setHeader(UploadHeaderItem header) {
        this.header = header;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_uploadqueue_item;
    }

    @Override
    public UploadItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new UploadItemViewHolder(view);
    }

    /**
     * Redraws every part of the row on each bind, since recycled holders keep whatever the
     * previous item set.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final UploadItemViewHolder holder, int position, List payloads) {

        // Overwritten by the switch below; only TASK_UNKNOWN keeps an enum name as its text.
        holder.statusView.setText(getStatus().name());
        // Stored so onClickMore can recover the item for this row; it is set on every bind because
        // a recycled view may have shown another item.
        holder.view.setTag(this);
        Context context = holder.view.getContext();

        switch (getStatus()) {
            case TASK_ERROR:
                holder.statusView.setText(R.string.upload_status_fail);
                break;
            case TASK_WATING:
                holder.statusView.setText(R.string.upload_status_waiting);
                break;
            case TASK_COMPLETED:
                holder.statusView.setText(R.string.upload_status_complete);
                break;
            case TASK_PAUSED:
                holder.statusView.setText(R.string.upload_status_pause);
                break;
            case TASK_UPLOADING:
                holder.statusView.setText(R.string.upload_status_uploading);
                break;
            default:
                holder.statusView.setText(getStatus().name());
                break;
        }

        // An error hides size and album and shows the text for the code instead.
        if(errorCode != 0){
            holder.errorView.setVisibility(View.VISIBLE);
            holder.sizeView.setVisibility(View.GONE);
            holder.albumView.setVisibility(View.GONE);
            holder.errorView.setText(ApiException.interpretUploadErrorCode(context, errorCode));
        }else {
            holder.errorView.setVisibility(View.GONE);
            holder.sizeView.setVisibility(View.VISIBLE);
            holder.albumView.setVisibility(View.VISIBLE);
            holder.errorView.setText("");

            switch (getStatus()) {
                case TASK_UPLOADING:
                    // While uploading, the size line shows bytes read and total separated by a
                    // slash; other statuses show only the total.
                    String str = FileUtils.byteCountToDisplaySize(getBytesRead(), 3)
                            + " / " + FileUtils.byteCountToDisplaySize(getFileSize(), 3);
                    holder.sizeView.setText(str);
                    break;
                default:
                    holder.sizeView.setText(FileUtils.byteCountToDisplaySize(getFileSize(), 3));
                    break;
            }

            // Only positive album ids are shown; the default -1 and 0 both hide the line.
            if (getAlbumId() > 0) {
                holder.albumView.setVisibility(View.VISIBLE);
                holder.albumView.setText(String.format(holder.mContext.getString(R.string.upload_album_to), getAlbumName()));
            } else {
                holder.albumView.setVisibility(View.GONE);
            }
        }

        // Prefers a local thumbnail file derived from the uri and falls back to loading the uri
        // itself.
        String thumbPath = UploadTaskThumb.getUploadTaskThumbPath(getUri());
        File file = new File(thumbPath);
        if (file.exists())
            Glide.with(holder.imageView.getContext()).load(thumbPath).asBitmap().centerCrop().into(holder.imageView);
        else
            Glide.with(holder.imageView.getContext()).load(getUri()).asBitmap().centerCrop().into(holder.imageView);

        // Completed rows use their own height and a square thumbnail; every other status uses the
        // in-progress height, with the thumbnail as tall as the row.
        switch (getStatus()) {
            case TASK_COMPLETED:
                int complete_h = context.getResources().getDimensionPixelOffset(R.dimen.upload_item_height_completed);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, complete_h);
                holder.mLayout.setLayoutParams(params);

                int size = context.getResources().getDimensionPixelOffset(R.dimen.upload_item_thumb_size);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(size, size);
                holder.imageView.setLayoutParams(params2);
                break;
            default:
                int in_progress_h = context.getResources().getDimensionPixelOffset(R.dimen.upload_item_height_in_progress);
                LinearLayout.LayoutParams params01 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, in_progress_h);
                holder.mLayout.setLayoutParams(params01);

                int in_progress_size = context.getResources().getDimensionPixelOffset(R.dimen.upload_item_thumb_size);
                LinearLayout.LayoutParams params02 = new LinearLayout.LayoutParams(in_progress_size, in_progress_h);
                holder.imageView.setLayoutParams(params02);
                break;
        }

        // The bar shows only for waiting, uploading and unknown statuses.
        switch (getStatus()) {
            case TASK_ERROR:
            case TASK_COMPLETED:
            case TASK_PAUSED:
                holder.progressBar.setVisibility(View.GONE);
                break;
            default:
                holder.progressBar.setVisibility(View.VISIBLE);

                // Percent done as a float, e.g. 512 of 2048 bytes gives 25.0, then truncated to 25
                // for the bar.
                float progress = getBytesRead() / (float) getFileSize() * 100;
                holder.progressBar.setProgress((int) progress);
                SynoLog.d(LOG_TAG, " onBindViewHolder item = " + getFullName() + " , progress = " + progress);
                break;
        }
    }

    public void setOnDataChangeListener(onDataChangeListener listener) {
        mDataChangeListener = listener;
    }

    /**
     * As an inner class, mDataChangeListener here is the listener of the UploadItem whose
     * createViewHolder built the holder, while the item passed to it comes from the view's tag.
     */
    class UploadItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.upload_queue_item_layout)
        View mLayout;

        @BindView(R.id.upload_queue_item_image)
        ImageView imageView;

        @BindView(R.id.upload_queue_item_details)
        View detailsView;

        @BindView(R.id.upload_queue_item_status)
        TextView statusView;

        @BindView(R.id.upload_queue_item_size)
        TextView sizeView;

        @BindView(R.id.upload_queue_item_album)
        TextView albumView;

        @BindView(R.id.upload_queue_item_error)
        TextView errorView;

        @BindView(R.id.upload_queue_item_progress)
        ProgressBar progressBar;

        @BindView(R.id.upload_queue_item_more)
        ImageView moreView;

        /**
         * Chooses the menu by status: completed gets one, paused or failed share another, and
         * waiting, uploading and unknown get the incomplete menu.
         */
        @OnClick(R.id.upload_queue_item_more)
        public void onClickMore() {
            UploadItem item = (UploadItem) view.getTag();
            PopupMenu popup = new PopupMenu(mContext, moreView);

            if (item.getStatus().isCompleted())
                popup.inflate(R.menu.popup_menu_upload_queue_complete);
            else if (item.getStatus().isPaused() || item.getStatus().isError())
                popup.inflate(R.menu.popup_menu_upload_queue_paused);
            else
                popup.inflate(R.menu.popup_menu_upload_queue_incomplete);

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item2) {

                    // Delete and clear both remove the task; an unmatched id does nothing but
                    // still reports the click as handled by returning true.
                    switch (item2.getItemId()) {
                        case R.id.action_delete_task:
                        case R.id.action_clear_task:
                            mDataChangeListener.deleteTask(item);
                            break;
                        case R.id.action_pause_task:
                            mDataChangeListener.pausedTask(item);
                            break;
                        case R.id.action_resume_task:
                            mDataChangeListener.resumeTask(item);
                            break;
                    }

                    return true;
                }
            });

            popup.show();
        }

        protected View view;
        protected Context mContext;

        /**
         * Binds the annotated views through ButterKnife, which also installs the more button's
         * click handler; view and mContext are then kept for tag lookup and menu creation.
         */
        public UploadItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            this.view = view;
            this.mContext = view.getContext();
        }
    }
}
