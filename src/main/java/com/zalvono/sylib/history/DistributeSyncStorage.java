/*
 * Stores login history as one Gson-serialised ShareHistoryVo string in a private preferences file
 * and keeps it in step with other apps by broadcast. Saves update the file, then send
 * ACTION_ADD_OR_UPDATE to other packages holding HistoryEventReceiver.PERMISSION, while deletions
 * are only broadcast. HistoryEventReceiver routes incoming actions back into the onReceive methods
 * of the single process-wide instance. Readers that return data decrypt through
 * readFromPreference(), while receive handlers keep the stored form as is. A version number in the
 * same file drives a one-time migration when the instance is built.
 */
package com.zalvono.sylib.history;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalvono.sylib.security.KeyStoreHelper;
import com.zalvono.sylib.security.data.CipherData;

import java.util.ArrayList;
import java.util.List;

public class DistributeSyncStorage implements HistoryOperation, HistoryEventReceiver.HistoryEventListener {

    private static final String PREF_NAME = "share_login_history.pref";
    private static final String KEY_HISTORY = "key_history";
    private static final String KEY_VERSION = "key_version";

    /**
     * Target layout version; migrateVersion raises the stored version to this one step at a time.
     */
    private static final int VERSION = 2;

    private Context mContext;
    private SharedPreferences mPref;
    /**
     * Bound to the main looper, so query-complete callbacks posted through it run on the main
     * thread.
     */
    private Handler mHistoryQueryHandler;
    /**
     * Set by queryHistoryFromOtherApp and called when the reply reaches onReceiveSendAll; a later
     * query replaces it.
     */
    private HistoryQueryListener mHistoryQueryListener;
    /**
     * Package name from the last query. onReceiveSendAll merges local records into the reply under
     * this name and skips the merge while it is null.
     */
    private String mApp;

    private static DistributeSyncStorage sInstance;

    /**
     * Gets the instance of DistributeSyncStorage()
     *
     * @param context the Context
     * @return Instance of DistributeSyncStorage
     */
    public static DistributeSyncStorage getInstance(Context context) {
        // Created lazily. The first caller's context is the one kept for the instance's life, and
        // migration runs only on this first construction.
        if (sInstance == null) {
            sInstance = new DistributeSyncStorage(context);
        }

        return sInstance;
    }

    /**
     * The method can be called first to migrate the preferences file to new version if needed.
     *
     * @param context Current context.
     */
    public static void migratePreferences(Context context) {
        // Prefers the application context, so an instance created here does not keep the caller's
        // context; if the instance already exists, the call has no further effect.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        getInstance(appContext);
    }

    private DistributeSyncStorage(Context context) {
        mContext = context;
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        mHistoryQueryHandler = new Handler(context.getMainLooper());

        synchronized (DistributeSyncStorage.class) {
            migrateVersion();
        }
    }

    private void migrateVersion() {
        int version = mPref.getInt(KEY_VERSION, 0);
        // Example: a file with no version key starts at 0. It is rewritten through the encrypting
        // save and marked 1, then has its sessions encrypted and is marked 2. A file already at 2
        // skips the loop.
        while (version < VERSION) {
            switch (version) {
                case 0:
                    ShareHistoryVo vo1 = readFromPreference(false);
                    saveToPreference(vo1);
                    break;
                case 1:
                    migrateVersion_1_to_2();
                    break;
            }
            // Each finished step is recorded, so the next pass and any later start continue from
            // the following step.
            mPref.edit().putInt(KEY_VERSION, ++version).apply();
        }
    }

    private ShareHistoryVo readFromPreference() {
        return readFromPreference(true);
    }

    private ShareHistoryVo readFromPreference(boolean shouldDecrypt) {
        // A missing key yields null, which Gson parses to a null object.
        String data = mPref.getString(KEY_HISTORY, null);
        ShareHistoryVo vo = null;

        try {
            vo = new Gson().fromJson(data, ShareHistoryVo.class);
            // With decryption on, a null object throws here and is caught. When
            // decryptSensitiveData returns true, the set is written back through the encrypting
            // save, and vo itself stays decrypted.
            if (shouldDecrypt && vo.decryptSensitiveData(mContext)) {
                saveToPreference(vo);
            }
        } catch (JsonSyntaxException | NullPointerException e) {
            e.printStackTrace();
        }

        // Absent or unparseable data gives an empty ShareHistoryVo, so callers never receive null.
        if (vo == null) {
            vo = new ShareHistoryVo();
        }

        return vo;
    }

    private void saveToPreference(ShareHistoryVo vo) {
        saveToPreference(vo, true);
    }

    private void saveToPreference(ShareHistoryVo vo, boolean shouldEncrypt) {
        Gson gson = new Gson();
        String data;

        if (shouldEncrypt) {
            // Encrypts a JSON round-trip copy, so the caller's object keeps its plain values after
            // saving.
            ShareHistoryVo clone = gson.fromJson(gson.toJson(vo), ShareHistoryVo.class);
            clone.encryptSensitiveData(mContext);
            data = gson.toJson(clone);
        } else {
            data = gson.toJson(vo);
        }

        mPref.edit().putString(KEY_HISTORY, data).apply();
    }

    @Override
    public HistoryRecord getHistory(String packageName, String address, String account, String path) {
        ShareHistoryVo vo = readFromPreference();
        ShareHistoryVo.ShareHistoryData data = vo.getShareHistoryData(address, account, path);

        // Null when no stored entry matches the address, account and path.
        return (data != null) ? ShareHistoryVo.ShareHistoryData.convertToHistoryRecord(packageName, data) : null;
    }

    @Override
    public List<HistoryRecord> getAllHistory(String packageName, boolean isAutoLogin) {
        ShareHistoryVo vo = readFromPreference();
        List<HistoryRecord> result = new ArrayList<>();

        // The list can be null for an empty set, which yields an empty result.
        List<ShareHistoryVo.ShareHistoryData> datas = vo.getShareHistories();

        if (datas != null) {
            for (ShareHistoryVo.ShareHistoryData data : datas) {
                result.add(ShareHistoryVo.ShareHistoryData.convertToHistoryRecord(packageName, data, isAutoLogin));
            }
        }

        return result;
    }

    @Override
    public HistoryRecord getLatestLoginFullInfo(String packageName) {
        ShareHistoryVo vo = readFromPreference();
        List<HistoryRecord> result = new ArrayList<>();
        List<ShareHistoryVo.ShareHistoryData> datas = vo.getShareHistories();

        // Treats the first stored entry as the most recent login.
        if (datas != null && datas.size() > 0) {
            return ShareHistoryVo.ShareHistoryData.getLatestLoginFullInfo(packageName, datas.get(0));
        }

        return null;
    }

    @Override
    public void saveLoginInfo(String packageName, HistoryRecord record, boolean isAutoLogin) {
        // Updates the local file first, then tells other apps; the broadcast helper skips this
        // package.
        onReceiveAddOrUpdate(packageName, record, isAutoLogin);

        Intent intent = new Intent(HistoryEventReceiver.ACTION_ADD_OR_UPDATE);
        intent.putExtra(HistoryEventReceiver.KEY_SYNO_APP, packageName);
        intent.putExtra(HistoryEventReceiver.KEY_HISTORY_RECORD, new Gson().toJson(record));
        intent.putExtra(HistoryEventReceiver.KEY_IS_AUTO_LOGIN, isAutoLogin);

        broadCastToOtherSynologyApps(intent);
    }

    @Override
    public void deleteHistory(HistoryRecord record) {
        // The local file is not touched here; entries are removed by onReceiveDeleteOne in
        // whichever receivers get this broadcast.
        Intent intent = new Intent(HistoryEventReceiver.ACTION_DELETE_ONE);
        intent.putExtra(HistoryEventReceiver.KEY_HISTORY_RECORD, new Gson().toJson(record));
        mContext.sendBroadcast(intent, HistoryEventReceiver.PERMISSION);
    }

    @Override
    public void deleteAllHistory() {
        // As with a single delete, clearing happens only in receivers that handle this action.
        Intent intent = new Intent(HistoryEventReceiver.ACTION_DELETE_ALL);
        mContext.sendBroadcast(intent, HistoryEventReceiver.PERMISSION);
    }

    @Override
    public void queryHistoryFromOtherApp(String packageName, HistoryQueryListener listener) {
        mApp = packageName;
        mHistoryQueryListener = listener;

        boolean sent = false;
        Intent intent = new Intent(HistoryEventReceiver.ACTION_REQUEST_ALL);

        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, 0);

        // Sends the request to just the first other package holding the permission; that package
        // answers with ACTION_SEND_ALL.
        if (receivers != null && receivers.size() > 0) {
            for (ResolveInfo info : receivers) {
                String targetPackage = info.activityInfo.packageName;
                boolean hasPermission = (pm.checkPermission(HistoryEventReceiver.PERMISSION, targetPackage) == PackageManager.PERMISSION_GRANTED);
                if (!mContext.getPackageName().equals(targetPackage) && hasPermission) {
                    intent.setPackage(targetPackage);
                    intent.putExtra(HistoryEventReceiver.KEY_SOURCE_PACKAGE, mContext.getPackageName());
                    mContext.sendBroadcast(intent, HistoryEventReceiver.PERMISSION);
                    sent = true;
                    break;
                }
            }
        }

        // action is not available
        if (!sent && mHistoryQueryListener != null) {
            // With no eligible package, the listener completes at once on the calling thread, not
            // through the handler.
            mHistoryQueryListener.onHistoryQueryComplete();
        }
    }

    @Override
    public void onReceiveAddOrUpdate(String appName, HistoryRecord record, boolean isAutoLogin) {
        // Works on the stored form without decrypting or re-encrypting; the new entry is passed
        // through addOrUpdateEncryptedHistoryData.
        ShareHistoryVo vo = readFromPreference(false);
        vo.addOrUpdateEncryptedHistoryData(appName, new ShareHistoryVo.ShareHistoryData(appName, record, isAutoLogin), isAutoLogin, mContext);

        saveToPreference(vo, false);
    }

    @Override
    public void onReceiveDeleteOne(HistoryRecord record) {
        ShareHistoryVo vo = readFromPreference(false);
        // A ShareHistoryData built from the record identifies which entry deleteHistoryData
        // removes.
        vo.deleteHistoryData(new ShareHistoryVo.ShareHistoryData(record));

        saveToPreference(vo, false);
    }

    @Override
    public void onReceiveDeleteAll() {
        saveToPreference(new ShareHistoryVo(), false);
    }

    @Override
    public void onReceiveRequestAll(String targetPackage) {
        Intent intent = new Intent(HistoryEventReceiver.ACTION_SEND_ALL);
        intent.setPackage(targetPackage);

        // The decrypted set goes into the reply, addressed only to the requesting package and to
        // receivers holding the permission.
        ShareHistoryVo vo = readFromPreference();

        intent.putExtra(HistoryEventReceiver.KEY_HISTORY_ALL_RECORD, new Gson().toJson(vo));
        mContext.sendBroadcast(intent, HistoryEventReceiver.PERMISSION);
    }

    @Override
    public void onReceiveSendAll(ShareHistoryVo from) {
        ShareHistoryVo to = readFromPreference();

        // Merges each local entry into the received set under the querying app's name. The merged
        // set then replaces the local one through the encrypting save.
        if (mApp != null && to.getShareHistories() != null) {
            for (ShareHistoryVo.ShareHistoryData data : to.getShareHistories()) {
                from.addOrUpdateHistoryData(mApp, data, true);
            }
        }

        saveToPreference(from);

        if (mHistoryQueryListener != null) {
            // This runs on the receiver's background thread, so the callback is posted to the main
            // looper.
            mHistoryQueryHandler.post(new Runnable() {
                @Override
                public void run() {
                    mHistoryQueryListener.onHistoryQueryComplete();
                }
            });
        }
    }

    private void migrateVersion_1_to_2() {
        ShareHistoryVo vo = readFromPreference(false);
        List<ShareHistoryVo.ShareHistoryData> datas = vo.getShareHistories();
        KeyStoreHelper keyStoreHelper = ShareHistoryManager.getKeyStore(mContext);
        for (ShareHistoryVo.ShareHistoryData data : datas) {
            try {
                // Encrypts each stored session with the shared key store. A null result leaves
                // that session unchanged, and an exception skips the rest of that record's
                // sessions.
                for (HistoryExtraData.AppLoginData loginData : data.getExtraData().listAppLoginData()) {
                    CipherData cipherData = keyStoreHelper.encrypt(loginData.getSession());
                    if (cipherData != null) {
                        loginData.setSession(cipherData.getEncoded());
                    }
                }
            } catch (Exception ignore) {
            }
        }

        // Written directly instead of through saveToPreference, so encryptSensitiveData is not
        // applied a second time.
        String data = new Gson().toJson(vo);
        mPref.edit().putString(KEY_HISTORY, data).apply();
    }

    private void broadCastToOtherSynologyApps(Intent intent) {
        boolean hasPermission;

        String appPackageName = mContext.getPackageName();
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, 0);

        if (receivers == null || receivers.size() == 0) {
            return;
        }

        String receiverPackageName;
        String receiverClassName;

        // Each eligible receiver gets its own explicit delivery by class name. Deliveries skip
        // this package, packages without the permission and entries with no class name, and the
        // same intent is retargeted on each pass.
        for (ResolveInfo info : receivers) {
            receiverPackageName = info.activityInfo.packageName;
            receiverClassName = info.activityInfo.name;

            hasPermission = (pm.checkPermission(HistoryEventReceiver.PERMISSION, receiverPackageName) == PackageManager.PERMISSION_GRANTED);
            if (!TextUtils.equals(appPackageName, receiverPackageName) && hasPermission && !TextUtils.isEmpty(receiverClassName)) {
                intent.setClassName(receiverPackageName, receiverClassName);
                mContext.sendBroadcast(intent, HistoryEventReceiver.PERMISSION);
            }
        }
    }
}
