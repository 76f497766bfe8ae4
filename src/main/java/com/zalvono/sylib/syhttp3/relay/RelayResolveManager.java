package com.zalvono.sylib.syhttp3.relay;

import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Resolves the stored relay records again, e.g. after the network changed, and tells the
 * registered callbacks what came of it. Calls run on the caller's thread.
 */
public class RelayResolveManager {
    private static RelayResolveManager sInstance;

    /**
     * Copy-on-write lets a callback register or unregister while callbacks are being called. Each
     * loop sees the list as it was when the loop started.
     */
    private final List<Callback> mCallbacks = new CopyOnWriteArrayList<>();

    public interface Callback {
        /**
         * The record's address changed; the new record is already stored.
         */
        void onConnectivityChanged(RelayRecordKey key, RelayRecord oldRecord, RelayRecord newRecord);

        void onConnectFail(IOException e, RelayRecordKey key, RelayRecord value);

        void onPunchTimeout(String relayId, String deviceId, int status);
    }

    public static synchronized RelayResolveManager getInstance() {
        if (sInstance == null) {
            sInstance = new RelayResolveManager();
        }
        return sInstance;
    }

    public void registerCallback(Callback callback) {
        // A callback already present by equals is not added again, so it is never called twice for
        // one event.
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void unregisterCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Resolves every stored record again; a changed address is stored and reported. A failed
     * resolve keeps the old record. Only with checkConnection is the old address then pinged, and
     * a failure reported through onConnectFail when it does not answer either.
     */
    public void checkQuickConnect(boolean checkConnection) {
        // Iterates a copy, so storing new records inside the loop does not disturb it.
        for (Map.Entry<RelayRecordKey, RelayRecord> entry : RelayUtil.getRelayRecords().entrySet()) {
            RelayRecordKey key = entry.getKey();
            RelayRecord oldRecord = entry.getValue();
            RelayRecord newRecord;
            try {
                newRecord = RelayManager.getInstance().resolve(key);
            } catch (IOException e) {
                // The old record stays stored either way. Without checkConnection, no failure is
                // reported.
                if (checkConnection && !RelayManager.getInstance().isReachable(oldRecord)) {
                    for (Callback callback : mCallbacks) {
                        callback.onConnectFail(e, key, oldRecord);
                    }
                }
                continue;
            }
            // Stored before the callbacks run, as onConnectivityChanged promises.
            RelayUtil.setRelayRecord(newRecord);
            // Compared as strings because URL.equals may resolve host names over the network. A
            // missing old URL counts as a change.
            if (oldRecord.getRealURL() == null || !oldRecord.getRealURL().toString().equals(newRecord.getRealURL().toString())) {
                for (Callback callback : mCallbacks) {
                    callback.onConnectivityChanged(key, oldRecord, newRecord);
                }
            }
        }
    }
}
