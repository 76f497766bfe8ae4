/*
 * Receives the history broadcasts exchanged between apps and hands each one to the
 * DistributeSyncStorage singleton through HistoryEventListener. Record payloads arrive as Gson
 * JSON in string extras and are parsed here before the listener call. Add, delete-one and
 * delete-all run inside onReceive on the main thread. The request-all and send-all exchange runs
 * on a new thread under goAsync, so the broadcast stays open until that work ends.
 */
package com.zalvono.sylib.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;

/**
 * Receive other Synology app send the broadcast for history synchronization.
 */
public class HistoryEventReceiver extends BroadcastReceiver {
    /**
     * Required of receivers when these broadcasts are sent, and checked on target packages before
     * sending.
     */
    public static final String PERMISSION = "com.zalvono.PERMISSION_HISTORY_DATA";

    public static final String ACTION_ADD_OR_UPDATE = "com.zalvono.history.ADD_OR_UPDATE";
    public static final String ACTION_DELETE_ONE = "com.zalvono.history.DELETE_ONE";
    public static final String ACTION_DELETE_ALL = "com.zalvono.history.DELETE_ALL";
    public static final String ACTION_REQUEST_ALL = "com.zalvono.history.REQUEST_ALL";
    public static final String ACTION_SEND_ALL = "com.zalvono.history.SEND_ALL";

    public static final String KEY_SYNO_APP = "com.zalvono.history.SYNO_APP";
    public static final String KEY_HISTORY_RECORD = "com.zalvono.history.HISTORY_RECORD";
    public static final String KEY_IS_AUTO_LOGIN = "com.zalvono.history.AUTO_LOGIN";
    public static final String KEY_HISTORY_ALL_RECORD = "com.zalvono.history.ALL_REOCRD";
    public static final String KEY_SOURCE_PACKAGE = "com.zalvono.history.source_package";

    /**
     * The interface for History Broadcast Action Callback to DistributeSyncStorage
     */
    public interface HistoryEventListener {
        void onReceiveAddOrUpdate(String appName, HistoryRecord record, boolean isAutoLogin);

        void onReceiveDeleteOne(HistoryRecord record);

        void onReceiveDeleteAll();

        void onReceiveRequestAll(String targetPackage);

        void onReceiveSendAll(ShareHistoryVo vo);
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        // Gets or creates the singleton with the receiver's context, so a broadcast that arrives
        // first creates the instance and runs migration.
        final HistoryEventListener listener = DistributeSyncStorage.getInstance(context);
        String action = intent.getAction();

        if (ACTION_ADD_OR_UPDATE.equals(action)) {
            Log.d(HistoryEventReceiver.class.getSimpleName(), "ACTION_ADD_OR_UPDATE");
            try {
                // String.valueOf turns a missing app extra into the text "null" instead of a null
                // name.
                String app = String.valueOf(intent.getStringExtra(KEY_SYNO_APP));
                String record = intent.getStringExtra(KEY_HISTORY_RECORD);
                // A missing record extra parses to null; parsing and listener failures are logged
                // and dropped.
                HistoryRecord historyRecord = new Gson().fromJson(record, HistoryRecord.class);
                boolean isAutoLogin = intent.getBooleanExtra(KEY_IS_AUTO_LOGIN, false);

                listener.onReceiveAddOrUpdate(app, historyRecord, isAutoLogin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ACTION_DELETE_ONE.equals(action)) {
            Log.d(HistoryEventReceiver.class.getSimpleName(), "ACTION_DELETE_ONE");

            try {
                String record = intent.getStringExtra(KEY_HISTORY_RECORD);
                HistoryRecord historyRecord = new Gson().fromJson(record, HistoryRecord.class);

                listener.onReceiveDeleteOne(historyRecord);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ACTION_DELETE_ALL.equals(action)) {
            Log.d(HistoryEventReceiver.class.getSimpleName(), "ACTION_DELETE_ALL");

            // This action carries no extras, so nothing is parsed.
            listener.onReceiveDeleteAll();
        } else if (ACTION_REQUEST_ALL.equals(action)) {
            Log.d(HistoryEventReceiver.class.getSimpleName(), "ACTION_REQUEST_ALL");
            // goAsync keeps the broadcast pending after onReceive returns. The finish call in
            // finally ends it whether or not the reply is sent.
            final PendingResult result = goAsync();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The requester's package, set by queryHistoryFromOtherApp, becomes the
                        // explicit target of the reply.
                        String sourcePackage = intent.getStringExtra(KEY_SOURCE_PACKAGE);
                        listener.onReceiveRequestAll(sourcePackage);
                    } finally {
                        result.finish();
                    }
                }
            }).start();
        } else if (ACTION_SEND_ALL.equals(action)) {
            Log.d(HistoryEventReceiver.class.getSimpleName(), "ACTION_SEND_ALL");
            final PendingResult result = goAsync();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String data = intent.getStringExtra(KEY_HISTORY_ALL_RECORD);
                        // The full set arrives as one JSON string. A failure before the listener
                        // is reached is logged, and the query listener is then never told.
                        ShareHistoryVo vo = new Gson().fromJson(data, ShareHistoryVo.class);
                        listener.onReceiveSendAll(vo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        result.finish();
                    }
                }
            }).start();
        }
    }
}
