/*
 * Broadcast receiver that checks the thumbnail prefetch conditions on every non-null intent. It
 * then forwards connectivity-change and relay-update broadcasts to ConnectivityService as queued
 * work. The forwarded intent carries the original action and a copy of its extras.
 */
package com.zalvono.moments.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.zalvono.moments.model.ThumbPrefetchManager;

public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        /*
         * Handles [ CONNECTIVITY_CHANGE ] and [ UPDATE_RELAY ] by forwarding
         * them to ConnectivityService.
         */

        ThumbPrefetchManager.getInstance().checkPrefetchConditions();

        String action = intent.getAction();

        final Intent serviceIntent = new Intent(context, ConnectivityService.class);
        serviceIntent.setAction(action);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            serviceIntent.putExtras(extras);
        }

        // A connectivity change is forwarded only when the broadcast does not report loss of
        // connectivity and an active network is connected. Relay updates are always forwarded. Any
        // other action stops after the prefetch check.
        switch (action) {
            case ConnectivityManager.CONNECTIVITY_ACTION:
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                if (noConnectivity) {
                    break;
                }
                if (isConnected(context)) {
                    ConnectivityService.enqueueWork(context, serviceIntent);
                }
                break;
            case "com.zalvono.sylib.syhttp3.UPDATE_RELAY":
                ConnectivityService.enqueueWork(context, serviceIntent);
                break;
        }
    }

    /**
     * Returns false if the system service or the active network is missing or if the lookup
     * throws, so an uncertain state never enqueues work.
     */
    private boolean isConnected(final Context context) {
        try {
            final ConnectivityManager conManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conManager != null) {
                final NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    return networkInfo.isConnected();
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
}
