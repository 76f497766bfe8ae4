/*
 * Receives certificate-sharing broadcasts, parses their JSON extras with Gson and passes valid
 * items to the CertificateStorageManager singleton through the EventListener callbacks. Add and
 * delete carry one item, and send-all carries a whole list. A list is filtered of incomplete items
 * before it reaches onReceiveSendAll, and onSyncComplete is called after that. A request-all is
 * answered by serializing the manager's trusted items and broadcasting them back to the asking
 * package as ACTION_SEND_ALL. Parse errors are caught and printed, so a malformed extra is
 * dropped.
 */
package com.zalvono.sylib.sycertificatemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.ListIterator;

public class CertificateEventReceiver extends BroadcastReceiver {

    private static final String TAG = "CertificateEventReceiver";

    //Add/delete single cert, the CertificateItem is sent as JSON under KEY_RECORD
    public static final String ACTION_ADD_ONE = "com.zalvono.certificate.ADD_ONE";
    public static final String ACTION_DELETE_ONE = "com.zalvono.certificate.DELETE_ONE";
    //Delete all cert
    public static final String ACTION_DELETE_ALL = "com.zalvono.certificate.DELETE_ALL";
    //Ask another app for its cert data.
    public static final String ACTION_REQUEST_ALL = "com.zalvono.certificate.REQUEST_ALL";
    //The whole CertificateItem list is sent as JSON under KEY_ALL_RECORD
    public static final String ACTION_SEND_ALL = "com.zalvono.certificate.SEND_ALL";

    public static final String KEY_RECORD = "com.zalvono.certificate.RECORD";
    public static final String KEY_ALL_RECORD = "com.zalvono.certificate.ALL_RECORD";
    public static final String KEY_SOURCE_PACKAGE = "com.zalvono.certificate.source_package";
    public static final String PERMISSION = "com.zalvono.PERMISSION_ACCESS_SHARE_CERTIFICATE_DATA";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an action are ignored because the switch below dispatches on the
        // action string.
        if (context == null || intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        EventListener manager = CertificateStorageManager.getInstance(context);
        String action = intent.getAction();
        Log.d(TAG, action);

        switch (action) {
            case ACTION_ADD_ONE:
                try {
                    // Malformed JSON throws and is caught below. A null result fails the null
                    // check, so nothing is added.
                    CertificateItem certificateItem = new Gson().fromJson(intent.getStringExtra(KEY_RECORD), CertificateItem.class);
                    // An item needs both a sha256 and a user input address. If either is empty the
                    // item is skipped, and the delete branch applies the same rule.
                    if (manager != null && certificateItem != null
                            && !TextUtils.isEmpty(certificateItem.getSha256()) && !TextUtils.isEmpty(certificateItem.getUserInputAddress())) {
                        manager.onReceiveAdd(certificateItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case ACTION_DELETE_ONE:
                try {
                    CertificateItem certificateItem = new Gson().fromJson(intent.getStringExtra(KEY_RECORD), CertificateItem.class);
                    if (manager != null && certificateItem != null
                            && !TextUtils.isEmpty(certificateItem.getSha256()) && !TextUtils.isEmpty(certificateItem.getUserInputAddress())) {
                        manager.onReceiveDelete(certificateItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case ACTION_REQUEST_ALL:
                // The requesting app names itself in this extra, and the reply is addressed only
                // to that package.
                String sourcePackage = intent.getStringExtra(KEY_SOURCE_PACKAGE);
                handleRequestAll(context, sourcePackage);
                break;

            case ACTION_DELETE_ALL:
                if (manager != null) {
                    manager.onReceiveDeleteAll();
                }
                break;

            case ACTION_SEND_ALL:
                try {
                    String json = intent.getStringExtra(KEY_ALL_RECORD);
                    // The TypeToken keeps the generic element type, so Gson builds CertificateItem
                    // objects instead of maps. A null result is rejected in handleSendAll.
                    List<CertificateItem> records = new Gson().fromJson(json, new TypeToken<List<CertificateItem>>() {
                    }.getType());
                    handleSendAll(context, records, manager);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void handleRequestAll(Context context, String sourcePackage) {
        Context appContext = context.getApplicationContext();
        if (appContext == null || TextUtils.isEmpty(sourcePackage)) {
            return;
        }
        CertificateStorageManager manager = CertificateStorageManager.getInstance(appContext);
        if (manager != null) {
            // The reply reuses ACTION_SEND_ALL, so the requester's own receiver handles it in its
            // SEND_ALL branch.
            Intent intent = new Intent(CertificateEventReceiver.ACTION_SEND_ALL);
            intent.setPackage(sourcePackage);
            List<CertificateItem> items = manager.getAllTrustedCertificateItems();
            // If serialization throws, the empty string is sent as the payload.
            String json = "";
            try {
                json = new Gson().toJson(items);
            } catch (Exception e) {
                e.printStackTrace();
            }

            intent.putExtra(KEY_ALL_RECORD, json);

            // Passing PERMISSION means only receivers that hold that permission get the reply.
            appContext.sendBroadcast(intent, PERMISSION);
        }
    }

    private void handleSendAll(Context context, List<CertificateItem> records, EventListener listener) {

        // A null list, from a missing or unparseable extra, stops the sync before any callback
        // fires.
        if (context == null || records == null || listener == null) {
            return;
        }

        // Entries are removed through the iterator so the list can be changed during the walk. For
        // example, [valid item, null, item with empty sha256] becomes [valid item].
        for (ListIterator<CertificateItem> iterator = records.listIterator(); iterator.hasNext(); ) {
            CertificateItem item = iterator.next();
            if (item == null || TextUtils.isEmpty(item.getSha256()) || TextUtils.isEmpty(item.getUserInputAddress())) {
                iterator.remove();
            }
        }

        // The filtered list is delivered first, and completion is signalled only after it.
        listener.onReceiveSendAll(records);

        listener.onSyncComplete();
    }

    /**
     * Callbacks that onReceive drives, one for each incoming action. onSyncComplete always follows
     * onReceiveSendAll.
     */
    public interface EventListener {

        void onReceiveAdd(CertificateItem item);

        void onReceiveDelete(CertificateItem item);

        void onReceiveDeleteAll();

        void onReceiveSendAll(List<CertificateItem> items);

        void onSyncComplete();
    }
}
