/*
 * Serves as the front door for reading and writing saved login history for one app, identified by
 * the app string given on first creation. Storage calls go to a HistoryOperation obtained from
 * DistributeSyncStorage, auto-login state lives in an AutoLoginSetting, and history lists pass
 * through a replaceable HistoryFilter before callers see them. getLoginInfo picks the record to
 * offer at startup and reports it through one of the listener callbacks. A separate lazily built
 * KeyStoreHelper under a fixed alias serves ShareHistoryVo when it encrypts and decrypts stored
 * passwords and sessions.
 */
package com.zalvono.sylib.history;

import android.content.Context;
import android.text.TextUtils;

import com.zalvono.sylib.security.KeyStoreHelper;

import java.util.ArrayList;
import java.util.List;

public class ShareHistoryManager {

    private HistoryOperation mHistoryOperationImpl;
    /**
     * App identifier passed with the storage calls that read and save per app; it is fixed by the
     * first getInstance call.
     */
    private String mSynoAPP;

    private AutoLoginSetting mAutoLoginSetting;
    private HistoryFilter mFilter;
    private static ShareHistoryManager sInstance;
    private static KeyStoreHelper sKeyStoreInstance;
    private static final String KEYSTORE_ALIAS = "sylib.history";
    public static final int DSM_DEFAULT_HTTP_PORT = 5000;
    public static final int DSM_DEFAULT_HTTPS_PORT = 5001;
    public static final int PHOTO_DEFAULT_HTTP_PORT = 80;
    public static final int PHOTO_DEFAULT_HTTPS_PORT = 443;
    public static final int WEBDAV_DEFAULT_HTTP_PORT = 5005;
    public static final int WEBDAV_DEFAULT_HTTPS_PORT = 5006;

    /**
     * Creates one KeyStoreHelper under a class lock and reuses it process-wide; the context from
     * the first call is the one used, and later contexts are ignored.
     */
    public static KeyStoreHelper getKeyStore(Context context) {
        if (sKeyStoreInstance == null) {
            synchronized (ShareHistoryManager.class) {
                if (sKeyStoreInstance == null) {
                    sKeyStoreInstance = new KeyStoreHelper(context, KEYSTORE_ALIAS);
                }
            }
        }
        return sKeyStoreInstance;
    }

    /**
     * Returns the one shared manager; context and app are used only on the first call, so a later
     * call with a different app still gets the manager bound to the first app.
     */
    public static ShareHistoryManager getInstance(Context context, String app) {
        if (sInstance == null) {
            sInstance = new ShareHistoryManager(context, app);
        }
        return sInstance;
    }

    private ShareHistoryManager(Context context, String app) {
        mSynoAPP = app;
        mHistoryOperationImpl = DistributeSyncStorage.getInstance(context);
        mAutoLoginSetting = new AutoLoginSetting(context);
        // The default filter is installed here; setHistoryFilter can replace it, and passing null
        // turns filtering off in getAllHistory.
        mFilter = new DefaultFilter();
    }

    public void setHistoryFilter(HistoryFilter filter) {
        mFilter = filter;
    }


    public void queryHistoryFromOtherApp(HistoryQueryListener listener) {
        mHistoryOperationImpl.queryHistoryFromOtherApp(mSynoAPP, listener);
    }

    /**
     * Apps for which SynoApplication.needLatestFullInfo is true get the stored auto-login record
     * if one exists, regardless of the auto-login flag or password, and otherwise the latest full
     * record via onGetLatestLoginFullInfo. Other apps get the auto-login record only when
     * auto-login is on and the stored record has a password. Failing that, auto-login is switched
     * off and the first filtered history entry is offered, or onQueryLoginInfoFail is called when
     * the list is null or empty.
     */
    public void getLoginInfo(QueryLoginInfoListener listener) {
        if (listener == null) {
            // With no listener there is nothing to report, so no storage is read and auto-login is
            // left unchanged.
            return;
        }

        if (SynoApplication.needLatestFullInfo(mSynoAPP)) {
            //get auto login full info
            HistoryRecord simpleAutoLoginRecord = mAutoLoginSetting.getDummyAutoLoginRecord();
            if (!TextUtils.isEmpty(simpleAutoLoginRecord.getAddress())) {
                HistoryRecord autoLoginRecord = mHistoryOperationImpl.getHistory(mSynoAPP, simpleAutoLoginRecord.getAddress(), simpleAutoLoginRecord.getAccount(), simpleAutoLoginRecord.getPath());
                if (autoLoginRecord != null) {
                    listener.onGetAutoLoginInfo(autoLoginRecord);
                    return;
                }
            }

            //get latest login full info
            HistoryRecord latestLoginRecord = getLatestLoginFullInfo();
            listener.onGetLatestLoginFullInfo(latestLoginRecord);
        } else {
            boolean isAutoLogin = mAutoLoginSetting.isAutoLogin();
            HistoryRecord simpleAutoLoginRecord = mAutoLoginSetting.getDummyAutoLoginRecord();
            if (isAutoLogin && !TextUtils.isEmpty(simpleAutoLoginRecord.getAddress())) {
                HistoryRecord autoLoginRecord = mHistoryOperationImpl.getHistory(mSynoAPP, simpleAutoLoginRecord.getAddress(), simpleAutoLoginRecord.getAccount(), simpleAutoLoginRecord.getPath());
                if (autoLoginRecord != null && !TextUtils.isEmpty(autoLoginRecord.getPassword())) {
                    listener.onGetAutoLoginInfo(autoLoginRecord);
                    return;
                } else {
                    // A missing record or an empty password cannot log in automatically, so the
                    // setting is cleared before falling back to history.
                    mAutoLoginSetting.disableAutoLogin();
                }
            }

            List<HistoryRecord> historyRecordList = getAllHistory();
            if (historyRecordList != null && historyRecordList.size() > 0) {
                // Index 0 is taken as the latest login; DefaultFilter keeps the order that storage
                // returns.
                HistoryRecord lastestLoginRecord = historyRecordList.get(0);
                listener.onGetLatestLoginInfo(lastestLoginRecord);
            } else {
                listener.onQueryLoginInfoFail();
            }
        }
    }

    public List<HistoryRecord> getAllHistory() {
        return getAllHistory(false);
    }

    /**
     * forceRefresh is passed to storage unchanged, and the filter then runs on whatever list
     * storage returns.
     */
    public List<HistoryRecord> getAllHistory(boolean forceRefresh) {
        List<HistoryRecord> historyRecordList = mHistoryOperationImpl.getAllHistory(mSynoAPP, forceRefresh);
        if (mFilter != null) {
            historyRecordList = mFilter.filterHistory(historyRecordList);
        }
        return historyRecordList;
    }

    public HistoryRecord getLatestLoginFullInfo() {
        return mHistoryOperationImpl.getLatestLoginFullInfo(mSynoAPP);
    }

    /**
     * The auto-login setting is updated before the storage write, and both receive the same
     * isSavePassword flag.
     */
    public void saveLoginInfo(HistoryRecord historyRecord, boolean isSavePassword) {
        mAutoLoginSetting.saveAutoLoginInfo(historyRecord, isSavePassword);
        mHistoryOperationImpl.saveLoginInfo(mSynoAPP, historyRecord, isSavePassword);
    }

    public void deleteHistory(HistoryRecord historyRecord) {
        // AutoLoginSetting first decides whether this record affects auto-login, then storage
        // removes the record; unlike save, the delete calls carry no app identifier.
        mAutoLoginSetting.disableAutoLoginIfNeed(historyRecord);
        mHistoryOperationImpl.deleteHistory(historyRecord);
    }

    public void deleteAllHistory() {
        // Auto-login is cleared along with all history, since no stored record remains for it to
        // use.
        mAutoLoginSetting.disableAutoLogin();
        mHistoryOperationImpl.deleteAllHistory();
    }

    public void disableAutoLogin() {
        mAutoLoginSetting.disableAutoLogin();
    }

    /**
     * Returns a new list holding only records with an empty path and a non-empty account, in input
     * order. Example: [('nas','bob',''), ('nas','bob','/home'), ('nas','','')] yields only the
     * first. The input list must not be null.
     */
    private class DefaultFilter implements HistoryFilter {
        @Override
        public List<HistoryRecord> filterHistory(List<HistoryRecord> historyRecords) {
            List<HistoryRecord> removePathHistoryRecords = new ArrayList<>();
            for (HistoryRecord historyRecord : historyRecords) {
                if (TextUtils.isEmpty(historyRecord.getPath()) && !TextUtils.isEmpty(historyRecord.getAccount())) {
                    removePathHistoryRecords.add(historyRecord);
                }
            }
            return removePathHistoryRecords;

        }
    }

    /**
     * Only WEBDAV (5005/5006) and PHOTO (80/443) have their own default ports; every other
     * service, including DSM, falls to the default branch with 5000 and 5001.
     */
    public enum SynoService {
        DSM, WEBDAV, PHOTO, FILE, AUDIO, DOWNLOAD, CAM, VIDEO, NOTE;

        public int getDefaultHttpPort() {
            switch (this) {
                case WEBDAV:
                    return WEBDAV_DEFAULT_HTTP_PORT;
                case PHOTO:
                    return PHOTO_DEFAULT_HTTP_PORT;
                default:
                    return DSM_DEFAULT_HTTP_PORT;
            }
        }

        public int getDefaultHttpsPort() {
            switch (this) {
                case WEBDAV:
                    return WEBDAV_DEFAULT_HTTPS_PORT;
                case PHOTO:
                    return PHOTO_DEFAULT_HTTPS_PORT;
                default:
                    return DSM_DEFAULT_HTTPS_PORT;
            }
        }
    }

    /**
     * Receives the list from storage and returns the list that callers see, which may be a new
     * list.
     */
    public interface HistoryFilter {
        List<HistoryRecord> filterHistory(List<HistoryRecord> historyRecords);
    }

    /**
     * getLoginInfo calls exactly one of these per request with a non-null listener.
     * onGetLatestLoginFullInfo is used only on the needLatestFullInfo branch, and
     * onGetLatestLoginInfo and onQueryLoginInfoFail only on the other.
     */
    public interface QueryLoginInfoListener {
        void onGetAutoLoginInfo(HistoryRecord historyRecord);

        void onGetLatestLoginFullInfo(HistoryRecord historyRecord);

        void onGetLatestLoginInfo(HistoryRecord historyRecord);

        void onQueryLoginInfoFail();
    }
}
