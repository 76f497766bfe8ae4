/*
 * Runs as a queued background job that re-resolves quick-connect relays on the shared
 * RelayResolveManager singleton when it is handed a connectivity-change or relay-update intent. It
 * relays the manager's results to subclass hooks. An inner callback is registered in onCreate and
 * removed in onDestroy, so results reach this service only while it is alive. Subclasses must
 * implement onConnectivityChanged; the failure and punch-timeout hooks default to doing nothing.
 */
package com.zalvono.sylib.syhttp3.relay;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.SynoSafeJobIntentService;

import java.io.IOException;

public abstract class RelayService extends SynoSafeJobIntentService implements RelayResolveManager.Callback {
    private static final String TAG = "RelayService";

    private RelayResolveManager mRelayResolveManager;
    /**
     * Registered with the manager in place of this object; each call forwards to the same-named
     * method on the service.
     */
    RelayResolveManager.Callback mResolveCallback = new RelayResolveManager.Callback() {
        @Override
        public void onConnectivityChanged(RelayRecordKey key, RelayRecord oldRecord, RelayRecord newRecord) {
            RelayService.this.onConnectivityChanged(key, oldRecord, newRecord);
        }

        @Override
        public void onConnectFail(IOException e, RelayRecordKey key, RelayRecord value) {
            RelayService.this.onConnectFail(e, key, value);
        }

        @Override
        public void onPunchTimeout(String qc, String deviceId, int status) {
            RelayService.this.onPunchTimeout(qc, deviceId, status);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        mRelayResolveManager = RelayResolveManager.getInstance();
        mRelayResolveManager.registerCallback(mResolveCallback);
    }

    @Override
    public void onDestroy() {
        // Must pass the same instance registered in onCreate, or the manager keeps a reference to
        // this destroyed service.
        mRelayResolveManager.unregisterCallback(mResolveCallback);
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // A true noConnectivity extra means the network was lost, so there is nothing to resolve
        // against.
        if (intent.getBooleanExtra("noConnectivity", false)) {
            return;
        }

        // Any other action is ignored.
        switch (action) {
            case "com.zalvono.sylib.syhttp3.CONNECTIVITY_ACTION":
            case "android.net.conn.CONNECTIVITY_CHANGE":
                Log.d(TAG, "resolve quick connect");
                // Passing false resolves without the connection re-check done for UPDATE_RELAY.
                mRelayResolveManager.checkQuickConnect(false);
                break;
            case "com.zalvono.sylib.syhttp3.UPDATE_RELAY":
                // Resolve again and also re-check the connection status.
                Log.d(TAG, "resolve quick connect with check connection");
                mRelayResolveManager.checkQuickConnect(true);
                break;
        }
    }

    @Override
    public abstract void onConnectivityChanged(RelayRecordKey key, RelayRecord oldRecord, RelayRecord newRecord);

    /**
     * No-op unless a subclass overrides it.
     */
    @Override
    public void onConnectFail(IOException e, RelayRecordKey key, RelayRecord value) {
    }

    @Override
    public void onPunchTimeout(String relayId, String deviceId, int fail) {
    }
}
