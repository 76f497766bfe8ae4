/*
 * Relay service reacting to relay outcomes. When a server's resolved address changes, it copies
 * the cookies stored for the old address to the new host so requests there carry the same cookies.
 * After a failed connection, it clears that server's relay record. Work arrives through
 * enqueueWork, which ConnectivityReceiver calls for connectivity and relay-update broadcasts.
 */
package com.zalvono.moments.network;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalvono.sylib.syhttp3.SyHttpClient;
import com.zalvono.sylib.syhttp3.cookieStore.PersistentCookieStore;
import com.zalvono.sylib.syhttp3.relay.RelayRecord;
import com.zalvono.sylib.syhttp3.relay.RelayRecordKey;
import com.zalvono.sylib.syhttp3.relay.RelayService;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;

import java.io.IOException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

public class ConnectivityService extends RelayService {
    private static final String TAG = ConnectivityService.class.getSimpleName();

    /**
     * One fixed job id is used for every piece of work enqueued from this class.
     */
    static final int JOB_ID = 1000;

    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, ConnectivityService.class, JOB_ID, work);
    }

    @Override
    public void onConnectivityChanged(RelayRecordKey recordKey, RelayRecord oldRecord, RelayRecord newRecord) {
        // Each missing input logs and returns before any cookie is touched. A null application
        // context is the one case that throws.
        if (recordKey == null) {
            Log.e(TAG, "serverId is empty");
            return;
        }
        if (oldRecord == null) {
            Log.e(TAG, "oldRecord == null");
            return;
        }

        if (newRecord == null) {
            Log.e(TAG, "newRecord == null");
            return;
        }

        Context context = getApplicationContext();
        if (context == null) {
            throw new IllegalArgumentException("context = null");
        }
        SyHttpClient.setContext(context);

        URL oldURL = oldRecord.getRealURL();
        if (oldURL == null) {
            Log.e(TAG, "oldURL == null");
            return;
        }

        URL newURL = newRecord.getRealURL();
        if (newURL == null) {
            Log.e(TAG, "newURL == null");
            return;
        }

        try {
            URI oldUri = oldURL.toURI();
            URI newUri = newURL.toURI();
            // The casts assume the shared client's cookie handler is a CookieManager backed by a
            // PersistentCookieStore. Otherwise a ClassCastException escapes, because only
            // URISyntaxException is caught.
            CookieManager cm = (CookieManager) ConnectionManager.getInstance().getHttpClient().getCookieHandler();
            PersistentCookieStore store = (PersistentCookieStore) cm.getCookieStore();
            List<HttpCookie> cookies = store.get(oldUri);
            // Each cookie is rebuilt with its domain set to the new host, keeping path, version,
            // max age, discard and secure flags. For example, id=abc stored for host a moves to
            // host b with the same path. The entries under the old URI stay in the store.
            for (HttpCookie oldCookie : cookies) {
                HttpCookie newCookie = new HttpCookie(oldCookie.getName(), oldCookie.getValue());
                newCookie.setDomain(newUri.getHost());
                newCookie.setPath(oldCookie.getPath());

                newCookie.setVersion(oldCookie.getVersion());
                newCookie.setMaxAge(oldCookie.getMaxAge());
                newCookie.setDiscard(oldCookie.getDiscard());
                newCookie.setSecure(oldCookie.getSecure());
                store.add(newUri, newCookie);
            }
        } catch (URISyntaxException e) {
            // A malformed URL stops the copy: the stack trace is printed and the method returns
            // normally.
            e.printStackTrace();
        }

    }

    @Override
    public void onConnectFail(IOException exception, RelayRecordKey recordKey, RelayRecord record) {
        // Runs the base class's failure handling first, then clears the stored relay record for
        // this key.
        super.onConnectFail(exception, recordKey, record);
        RelayUtil.clearRelayRecord(recordKey);
    }
}
