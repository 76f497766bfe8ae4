/*
 * Describes one queued photo download: photo id, file name, a type code, whether the original file
 * is wanted, an optional passphrase, and a TASK_STATUS that the queue and the service move from
 * waiting to downloading to completed or error. The item is Parcelable, so it writes and reads its
 * fields in one fixed order. The nested TASK_STATUS enum gives each status a stable int so it can
 * travel through a Parcel.
 */
package com.zalvono.moments.download;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadItem implements Parcelable {

    private static String LOG_TAG = DownloadItem.class.getSimpleName();
    private int photoId;
    private String filename;
    private long fileSize;
    /**
     * Kept only in memory and not written to the Parcel, so an item rebuilt from a Parcel starts
     * at 0.
     */
    private long bytesDownload;
    private TASK_STATUS status;
    private String passphrase;
    private int type = 0;
    private boolean downloadOrigFile;

    /**
     * New items start as TASK_WATING, the only status the queue hands out; fileSize stays 0 and
     * passphrase null until set.
     */
    public DownloadItem(int id, String file_name, int type, boolean downloadOrigFile) {
        this.photoId = id;
        this.filename = file_name;
        this.status = TASK_STATUS.TASK_WATING;
        this.type = type;
        this.downloadOrigFile = downloadOrigFile;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later field.
     */
    public DownloadItem(Parcel in) {
        photoId = in.readInt();
        filename = in.readString();
        fileSize = in.readLong();
        // Uses the int overload of valueOf, so an unrecognised number becomes TASK_UNKNOWN instead
        // of throwing.
        status = TASK_STATUS.valueOf(in.readInt());
        passphrase = in.readString();
        type = in.readInt();
        downloadOrigFile = in.readByte() != 0x00;
    }

    public static final Parcelable.Creator<DownloadItem> CREATOR = new Parcelable.Creator<DownloadItem>() {
        public DownloadItem createFromParcel(Parcel in) {
            return new DownloadItem(in);
        }

        public DownloadItem[] newArray(int size) {
            return new DownloadItem[size];
        }
    };

    public void setId(int photoId) {
        this.photoId = photoId;
    }

    public int getId() {
        return this.photoId;
    }

    public String getFileName() {
        return this.filename;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public void setBytesDownload(long bytesDownload) {
        this.bytesDownload = bytesDownload;
    }

    public long getBytesDownload() {
        return this.bytesDownload;
    }

    public TASK_STATUS getStatus() {
        return this.status;
    }

    public void setStatus(TASK_STATUS status) {
        this.status = status;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    public String getPassphrase() {
        return this.passphrase;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public boolean isDownloadOrigFile() {
        return this.downloadOrigFile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(photoId);
        parcel.writeString(filename);
        parcel.writeLong(fileSize);
        // Stores the enum as its int value, so status must be non-null here or getValue throws.
        parcel.writeInt(status.getValue());
        parcel.writeString(passphrase);
        parcel.writeInt(type);
        // The boolean travels as one byte, 1 or 0; the reader treats any non-zero byte as true.
        parcel.writeByte((byte) (downloadOrigFile ? 0x01 : 0x00));
    }

    /**
     * Each constant carries the int used in parcels; getValue and valueOf(int) must agree on these
     * numbers.
     */
    public enum TASK_STATUS {
        TASK_WATING(0),
        TASK_DOWNLOADING(1),
        TASK_PAUSED(2),
        TASK_COMPLETED(3),
        TASK_ERROR(4),
        TASK_UNKNOWN(5);

        private final int value;

        TASK_STATUS(int value) {
            this.value = value;
        }

        /**
         * Maps 0 to 4 back to their constants, e.g. 3 gives TASK_COMPLETED; any other value, such
         * as 5 or -1, gives TASK_UNKNOWN.
         */
        static TASK_STATUS valueOf(int i) {
            switch (i) {
                case 0:
                    return TASK_STATUS.TASK_WATING;
                case 1:
                    return TASK_STATUS.TASK_DOWNLOADING;
                case 2:
                    return TASK_STATUS.TASK_PAUSED;
                case 3:
                    return TASK_STATUS.TASK_COMPLETED;
                case 4:
                    return TASK_STATUS.TASK_ERROR;
                default:
                    return TASK_STATUS.TASK_UNKNOWN;
            }
        }

        public int getValue() {
            return this.value;
        }

        public boolean isCompleted() {
            return this == TASK_STATUS.TASK_COMPLETED;
        }

        public boolean isWaiting() {
            return this == TASK_STATUS.TASK_WATING;
        }

        public boolean isDOWNLOADing() {
            return this == TASK_STATUS.TASK_DOWNLOADING;
        }

        public boolean isPaused() {
            return this == TASK_STATUS.TASK_PAUSED;
        }

        public boolean isError() {
            return this == TASK_STATUS.TASK_ERROR;
        }
    }
}
