/*
 * Keeps the app's list of user-trusted certificate items in memory, persists it as Gson JSON in
 * private SharedPreferences, and mirrors changes to other installed apps granted
 * CertificateEventReceiver.PERMISSION. Local add, delete and delete-all update the list, save,
 * then send one targeted broadcast per eligible package. Incoming events arrive through the
 * EventListener callbacks, which update and save but never broadcast. List access is synchronized
 * on the single instance, while the current certificate and legality flag are plain static fields.
 */
package com.zalvono.sylib.sycertificatemanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A certificate manager class.
 * Use {@link #addTrustedCertificate(CertificateItem)} to add a {@link CertificateItem} to specific storage <br>
 * Use {@link #getTrustedCertificateItem(String, String)} to get a {@link CertificateItem} using SHA256 {@code String} to compare.
 * This class also handle every {@link CertificateItem} sync with other app which using this lib.
 */

@SuppressWarnings({"unused", "WeakerAccess"})
public class CertificateStorageManager implements CertificateEventReceiver.EventListener {

    private static final String PREF_NAME = "pref_certificate_manage";
    private static final String KEY_CERTIFICATE = "key_trusted_certificate";

    // Created once by getInstance and then shared by every caller in the process.
    private static CertificateStorageManager mInstance;
    // Static, unsynchronized process-wide state independent of the stored list; the constructor
    // resets the legality flag to true when the singleton is first created.
    private static X509Certificate mCurrentUsedX509Certificate;
    private static boolean mIsLegalCertificate;

    // Never null after construction, because readFromPreference always returns a list, possibly
    // empty.
    private List<CertificateItem> mCertificateItems;
    private Context mContext;
    // Replaced by each queryCertificatesFromSynoApps call, so only the most recent caller is
    // notified.
    private CertificateSyncListener mCertificateSyncListener = null;


    /**
     * The constructor will generate {@link #mCertificateItems} from {@code SharedPref}
     *
     * @param context context.
     */
    private CertificateStorageManager(Context context) {
        mContext = context;
        mCertificateItems = readFromPreference();
        setIsLegalCertificate(true);
    }

    /**
     * get singleton instance
     *
     * @param context context.
     * @return instance.
     */
    public static synchronized CertificateStorageManager getInstance(Context context) {
        if (mInstance == null) {
            // The application context outlives any Activity, so keeping it in the singleton does
            // not retain the caller's screen.
            mInstance = new CertificateStorageManager(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Query certificate.
     * Meaning you ask others (other Synology app which using this lib) about their certificates record.
     *
     * @param synchronizeListener listener.
     */
    public void queryCertificatesFromSynoApps(CertificateSyncListener synchronizeListener) {

        boolean foundTarget = false;

        String packageName = mContext.getPackageName();
        Intent intent = new Intent(CertificateEventReceiver.ACTION_REQUEST_ALL);
        PackageManager packageManager = mContext.getPackageManager();
        // Finds every receiver for the request-all action, which can include this app's own.
        List<ResolveInfo> receiverInfoList = packageManager.queryBroadcastReceivers(intent, 0);

        mCertificateSyncListener = synchronizeListener;

        if (receiverInfoList != null && receiverInfoList.size() > 0) {
            // Shuffling picks a random eligible peer each time instead of always the first one the
            // package manager lists.
            Collections.shuffle(receiverInfoList);

            for (ResolveInfo info : receiverInfoList) {
                String targetPkg = info.activityInfo.packageName;
                boolean isCertInfoProvider = (PackageManager.PERMISSION_GRANTED ==
                        packageManager.checkPermission(CertificateEventReceiver.PERMISSION, targetPkg));
                // Only another package that has been granted the permission counts; the broadcast
                // also requires its receiver to hold that permission.
                if (!TextUtils.equals(packageName, targetPkg) && isCertInfoProvider) {
                    //Send to the first matching app only
                    intent.setPackage(targetPkg);
                    // Carries this app's package name so the request names its sender.
                    intent.putExtra(CertificateEventReceiver.KEY_SOURCE_PACKAGE, packageName);

                    mContext.sendBroadcast(intent, CertificateEventReceiver.PERMISSION);

                    foundTarget = true;
                    break;
                }
            }
        }

        // With no eligible peer no request goes out, so the listener is told at once instead of
        // waiting for onSyncComplete.
        if (!foundTarget && mCertificateSyncListener != null) {
            mCertificateSyncListener.onSyncComplete();
        }
    }

    /**
     * A copy of the list of all saved {@link CertificateItem}
     *
     * @return an ArrayList type {@link CertificateItem}.
     */
    public synchronized List<CertificateItem> getAllTrustedCertificateItems() {
        // Returns a copy so callers can iterate or change it without touching the guarded list.
        return new ArrayList<>(mCertificateItems);
    }

    public static void setCurrentUsedX509Certificate(X509Certificate x509Certificate) {
        mCurrentUsedX509Certificate = x509Certificate;
    }

    public static X509Certificate getCurrentUsedX509Certificate() {
        return mCurrentUsedX509Certificate;
    }

    /**
     * Get a {@link CertificateItem}, which needed two parameters are its {@link CertificateItem#sha256} and user input address.
     * <p>
     * Use SHA256 to compare
     *
     * @param shortSHA256            String SHA-256
     * @param trustedServerIpAddress address
     * @return cert  CertificateItem
     */
    public synchronized CertificateItem getTrustedCertificateItem(String shortSHA256, String trustedServerIpAddress) {
        if (shortSHA256 == null || trustedServerIpAddress == null) {
            return null;
        }

        for (CertificateItem certificateItem : mCertificateItems) {
            // SHA-256 must match exactly while the address ignores case, mirroring
            // CertificateItem.equals; e.g. stored "NAS.local" matches query "nas.local".
            if (shortSHA256.equals(certificateItem.getSha256()) && trustedServerIpAddress.equalsIgnoreCase(certificateItem.getUserInputAddress())) {
                return certificateItem;
            }
        }
        return null;
    }

    /**
     * Add a {@link CertificateItem} to {@link #mCertificateItems}
     *
     * @param certificateItem CertificateItem
     */
    public synchronized void addTrustedCertificate(CertificateItem certificateItem) {
        // Duplicates are judged by CertificateItem.equals, so re-adding the same certificate for
        // the same address, in any letter case, changes nothing and sends no broadcast.
        if (certificateItem == null || mCertificateItems.contains(certificateItem)) {
            return;
        }

        mCertificateItems.add(certificateItem);

        // Persisted first, then peers receive the item as a single JSON record under KEY_RECORD.
        saveToPreference();
        broadCastToSynologyApps(mContext, CertificateEventReceiver.ACTION_ADD_ONE, CertificateEventReceiver.KEY_RECORD, new Gson().toJson(certificateItem));
    }

    /**
     * Delete a {@link CertificateItem} from {@link #mCertificateItems} when contains it.
     *
     * @param certificateItem CertificateItem
     */
    public synchronized void deleteTrustedCertificate(CertificateItem certificateItem) {
        if (certificateItem == null || !mCertificateItems.contains(certificateItem)) {
            return;
        }

        // remove uses equals, so the argument need only share the SHA-256 and address of the
        // stored item; the broadcast carries the caller's object, not the stored one.
        mCertificateItems.remove(certificateItem);

        saveToPreference();

        broadCastToSynologyApps(mContext, CertificateEventReceiver.ACTION_DELETE_ONE, CertificateEventReceiver.KEY_RECORD, new Gson().toJson(certificateItem));
    }

    /**
     * Detect whether contain certificateItem
     *
     * @param certificateItem cert
     * @return whether contain
     */
    public synchronized boolean containCertificate(CertificateItem certificateItem) {
        if (certificateItem == null) {
            return false;
        }
        return mCertificateItems != null && mCertificateItems.contains(certificateItem);
    }

    /**
     * Delete all {@link CertificateItem} from {@link #mCertificateItems}
     * <br/> Call {@link #saveToPreference()}.
     */
    public synchronized void deleteAllTrustedCertificate() {
        mCertificateItems.clear();
        saveToPreference();

        // Empty key and value make broadCastToSynologyApps attach no extra; the action alone
        // signals the wipe.
        broadCastToSynologyApps(mContext, CertificateEventReceiver.ACTION_DELETE_ALL, "", "");
    }

    public static void setIsLegalCertificate(boolean isLegal) {
        mIsLegalCertificate = isLegal;
    }

    public static boolean isLegalCertificate() {
        return mIsLegalCertificate;
    }

    // Merges incoming records into the local list without replacing existing ones, skipping any
    // already present by equals; it saves even when nothing was added.
    @Override
    public synchronized void onReceiveSendAll(List<CertificateItem> records) {
        if (records == null) {
            return;
        }

        for (CertificateItem item : records) {
            if (!mCertificateItems.contains(item)) {
                mCertificateItems.add(item);
            }
        }

        saveToPreference();
    }

    // Incoming changes are applied and saved but not rebroadcast, so a received event is not
    // echoed back to peers.
    @Override
    public synchronized void onReceiveAdd(CertificateItem item) {
        if (item != null && !mCertificateItems.contains(item)) {
            mCertificateItems.add(item);
            saveToPreference();
        }
    }

    @Override
    public synchronized void onReceiveDelete(CertificateItem item) {
        if (item != null && mCertificateItems.contains(item)) {
            mCertificateItems.remove(item);
            saveToPreference();
        }
    }

    @Override
    public synchronized void onReceiveDeleteAll() {
        mCertificateItems.clear();
        saveToPreference();
    }

    // Not synchronized; forwards to whichever listener the latest query stored, or does nothing if
    // none was given.
    @Override
    public void onSyncComplete() {
        if (mCertificateSyncListener != null) {
            mCertificateSyncListener.onSyncComplete();
        }
    }

    /**
     * Read a {@link String} from {@link SharedPreferences} and parse it to a {@link CertificateItem} {@code List}
     *
     * @return certificate List
     */
    private List<CertificateItem> readFromPreference() {
        List<CertificateItem> items = new ArrayList<>();
        // A missing or empty stored value yields an empty list.
        String value = getPref().getString(KEY_CERTIFICATE, "");
        if (TextUtils.isEmpty(value)) {
            return items;
        }

        List<CertificateItem> list;
        try {
            list = new Gson().fromJson(value, new TypeToken<List<CertificateItem>>() {
            }.getType());
            // Null entries in the JSON are dropped; on malformed JSON the exception is logged and
            // whatever was collected, normally nothing, is returned.
            for (CertificateItem item : list) {
                if (item != null) {
                    items.add(item);
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Transfer the {@link #mCertificateItems} to a {@link String} than save it to {@link SharedPreferences}
     */
    private void saveToPreference() {
        if (mCertificateItems == null) {
            return;
        }

        String json = new Gson().toJson(mCertificateItems);

        // apply writes asynchronously, so the in-memory list is the current state and storage
        // catches up afterwards.
        getPref().edit().putString(KEY_CERTIFICATE, json).apply();
    }

    /**
     * Send broadcast
     *
     * @param passedContext context
     * @param action        broadcast action
     * @param key           intent key
     * @param value         intent value
     */
    private void broadCastToSynologyApps(Context passedContext, String action, String key, String value) {
        String packageName = passedContext.getPackageName();
        Intent intent = new Intent(action);
        PackageManager packageManager = passedContext.getPackageManager();
        List<ResolveInfo> receiverInfoList = packageManager.queryBroadcastReceivers(intent, 0);

        if (receiverInfoList == null || receiverInfoList.size() == 0) {
            return;
        }

        // One intent object is reused; setPackage retargets it to each eligible peer in turn, so
        // every package gets its own explicit broadcast carrying the same extra.
        for (ResolveInfo info : receiverInfoList) {
            String targetPkg = info.activityInfo.packageName;
            boolean isCertInfoProvider = (PackageManager.PERMISSION_GRANTED ==
                    packageManager.checkPermission(CertificateEventReceiver.PERMISSION, targetPkg));
            if (!TextUtils.equals(packageName, targetPkg) && isCertInfoProvider) {
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    intent.putExtra(key, value);
                }
                intent.setPackage(targetPkg);
                passedContext.sendBroadcast(intent, CertificateEventReceiver.PERMISSION);
            }
        }
    }

    /**
     * private getSharedPreferences method, in order to read/write {@link CertificateItem},
     * we need to use a SharePreference accessing method.
     *
     * @return SharedPreferences.
     */
    private SharedPreferences getPref() {
        // MODE_PRIVATE keeps the stored list readable only by this app; peers see records only
        // through the broadcasts.
        return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

}
