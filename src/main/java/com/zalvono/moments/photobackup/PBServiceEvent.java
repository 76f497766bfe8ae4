/*
 * Event value sent from the backup service that carries an action code and, depending on that
 * code, either upload progress or a job position and total. Instances come only from the three
 * static factories, each of which sets the action and just the fields that action uses, leaving
 * the rest at 0.
 */
package com.zalvono.moments.photobackup;

public class PBServiceEvent {
    public static final int ACTION_UPDATE_STATUS = 0;

    private final int action;

    public int action() {
        return action;
    }

    /**
     * Upload Progress
     */
    public static final int ACTION_UPDATE_UPLOAD_PROGRESS = 1;

    /**
     * Filled only by updateProgress and stays 0 for other actions.
     */
    private int progress;

    /**
     * used only by ACTION_UPDATE_UPLOAD_PROGRESS
     */
    public int getProgress() {
        return progress;
    }

    /**
     * Load job progress
     */
    public static final int ACTION_UPDATE_LOAD_JOB_PROGRESS = 2;

    /**
     * used only by ACTION_UPDATE_LOAD_JOB_PROGRESS
     */
    public int getPosition() {
        return position;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Filled only by updateJobProgress; for example, updateJobProgress(3, 10) gives position 3 and
     * total 10, and both stay 0 for other actions.
     */
    private int position;

    private int total;

    private PBServiceEvent(int action) {
        this.action = action;
    }

    private static PBServiceEvent PBServiceEventWithProgress(int progress) {
        PBServiceEvent event = new PBServiceEvent(ACTION_UPDATE_UPLOAD_PROGRESS);
        event.progress = progress;
        return event;
    }

    private static PBServiceEvent PBServiceEventWithJobProgress(int position, int total) {
        PBServiceEvent event = new PBServiceEvent(ACTION_UPDATE_LOAD_JOB_PROGRESS);
        event.position = position;
        event.total = total;
        return event;
    }

    /********************************* static method *********************************/

    public static PBServiceEvent updateStatus() {
        return new PBServiceEvent(ACTION_UPDATE_STATUS);
    }

    public static PBServiceEvent updateProgress(int progress) {
        return PBServiceEventWithProgress(progress);
    }

    public static PBServiceEvent updateJobProgress(int position, int total) {
        return PBServiceEventWithJobProgress(position, total);
    }
}
