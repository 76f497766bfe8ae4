/*
 * Holds one upload job: a file path, the media-store source it came from, its database id, a
 * display type and an integer upload result that starts at 0. Two tasks are equal when path,
 * source (compared by identity) and dbId all match, which lets PBTaskManager skip jobs it already
 * holds.
 */
package com.zalvono.moments.photobackup;

public class PBTask {
    /**
     * Each type carries a fixed int from 0 to 4 through getValue; the three-argument constructor
     * always starts a task as TASK_UNKNOWN.
     */
    enum TASK_TYPE {
        TASK_UPLOADING_HEADER(0),

        TASK_UPLOADING(1),
        TASK_RECENT_HEADER(2),
        TASK_RECENT(3),
        TASK_UNKNOWN(4);

        private final int value;

        TASK_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private TASK_TYPE type;
    private String path;
    private PBUtils.MediaStoreSource source;
    private long dbId;
    private int result = 0;

    public PBTask(String path, PBUtils.MediaStoreSource source, long dbId) {
        this.path = path;
        this.source = source;
        this.type = TASK_TYPE.TASK_UNKNOWN;
        this.dbId = dbId;
    }

    public PBTask(String path, PBUtils.MediaStoreSource source, TASK_TYPE type, long dbId) {
        this.path = path;
        this.source = source;
        this.type = type;
        this.dbId = dbId;
    }

    public TASK_TYPE getType() {
        return type;
    }

    public void setType(TASK_TYPE type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public PBUtils.MediaStoreSource getSource() {
        return this.source;
    }

    public void setSource(PBUtils.MediaStoreSource source) {
        this.source = source;
    }

    public int getUploadResult() {
        return result;
    }

    public void setUploadResult(int result) {
        this.result = result;
    }

    public long getDbId() {
        return dbId;
    }

    public void setDbId(long id) {
        dbId = id;
    }

    @Override
    public boolean equals(Object obj) {
        PBTask target = (PBTask) obj;
        // Tasks with the same path and source but different dbId are unequal, so mergeJob treats
        // them as separate jobs.
        return target.getPath().equals(path) &&
                target.getSource() == source &&
                target.getDbId() == dbId;
    }

    @Override
    public int hashCode() {
        // dbId is left out of the hash, so tasks that differ only in dbId share a hash bucket but
        // stay unequal; equal tasks always share path and source and so hash alike.
        int value = path.hashCode();
        return (value * 31) + source.hashCode();
    }
}
