/*
 * Keeps an in-memory list of saved logins, one entry per address, account and path, each with a
 * password, a last-used timestamp and per-app extra data. Add, update and delete look entries up
 * by that triple and re-sort the list newest first afterwards. Before storage, passwords and
 * per-app sessions can be encrypted in place with the shared KeyStoreHelper, and after loading,
 * decryptSensitiveData turns them back. Conversions to HistoryRecord read the scheme, ports,
 * service and session that were stored for a given app.
 */
package com.zalvono.sylib.history;

import android.content.Context;

import com.zalvono.sylib.security.KeyStoreHelper;
import com.zalvono.sylib.security.data.CipherData;
import com.zalvono.sylib.security.migrate.data.KsRef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ShareHistoryVo {
    /**
     * Ordered newest first after any add, update, delete or getShareHistories call; the list given
     * to the constructor is used directly, not copied, and must be mutable for sorting.
     */
    private List<ShareHistoryData> mShareHistories;

    public static class ShareHistoryData implements Comparable<ShareHistoryData> {
        private String mAddress = "";
        private String mAccount = "";
        private String mPath = "";
        private String mPassword = "";
        private long mTimeStamp = 0;
        private HistoryExtraData mExtraData;

        /**
         * Copies the key fields and password as they are, stamps the current time, and wraps the
         * ports, scheme, service and session under the given app in a HistoryExtraData, passing
         * isSameData through to it.
         */
        public ShareHistoryData(String app, HistoryRecord historyRecord, boolean isSameData) {
            mAddress = historyRecord.getAddress();
            mAccount = historyRecord.getAccount();
            mPath = historyRecord.getPath();
            mPassword = historyRecord.getPassword();
            mTimeStamp = System.currentTimeMillis();
            mExtraData = new HistoryExtraData(app, historyRecord.getService(), historyRecord.getHttpPort(), historyRecord.getHttpsPort(), historyRecord.isHttps(), isSameData, historyRecord.getSession());
        }

        public ShareHistoryData(HistoryRecord historyRecord) {
            // Uses a fixed app identifier and isSameData false.
            this("com.zalvono.dsaudio", historyRecord, false);
        }

        public static HistoryRecord convertToHistoryRecord(String app, ShareHistoryData data) {
            return convertToHistoryRecord(app, data, false);
        }

        /**
         * Scheme, both ports, service and session come from the extra data stored for this app.
         * The password is filled only when forceSetPassword is true or that app saved its
         * password, and is otherwise empty. The two-port HistoryRecord constructor keeps the
         * stored ports without substituting defaults.
         */
        public static HistoryRecord convertToHistoryRecord(String app, ShareHistoryData data, boolean forceSetPassword) {
            HistoryExtraData historyExtraData = data.getExtraData();
            boolean isHttps = historyExtraData.getIsHttpsByApp(app);
            boolean isSavePassword = historyExtraData.getIsSavePasswordByApp(app);
            int httpport = historyExtraData.getHttpPortByApp(app);
            int httpsport = historyExtraData.getHttpsPortByApp(app);
            ShareHistoryManager.SynoService service = historyExtraData.getServiceByApp(app);
            String pwd = forceSetPassword || isSavePassword ? data.getPassword() : "";
            String session = historyExtraData.getSessionByApp(app);
            return new HistoryRecord(data.getAddress(), data.getAccount(), data.getPath(), httpport, httpsport, pwd, isHttps, service, session);
        }

        /**
         * Uses the entry from getFirstDSMapp; if there is none, it falls back to plain HTTP, the
         * DSM service and an empty session. Ports come from the extra data's ports for the chosen
         * service. The password is always copied, whether or not any app chose to save it.
         */
        public static HistoryRecord getLatestLoginFullInfo(String app, ShareHistoryData shareHistoryData) {
            HistoryExtraData extraData = shareHistoryData.getExtraData();
            HistoryExtraData.AppLoginData dsmAppData = extraData.getFirstDSMapp();
            boolean isHttps = dsmAppData == null ? false : dsmAppData.isHttps();

            ShareHistoryManager.SynoService service = dsmAppData == null ? ShareHistoryManager.SynoService.DSM : dsmAppData.getService();
            int httpPort = extraData.getServicePorts(service).getHttpPort();
            int httpsPort = extraData.getServicePorts(service).getHttpsPort();
            String pwd = shareHistoryData.getPassword();
            String session = dsmAppData == null ? "" : dsmAppData.getSession();
            return new HistoryRecord(shareHistoryData.getAddress(), shareHistoryData.getAccount(), shareHistoryData.getPath(), httpPort, httpsPort, pwd, isHttps, service, session);
        }

        /**
         * Merges the given app's extra data into this entry's existing extra data;
         * HistoryExtraData.update decides how the values combine.
         */
        public void updateExtra(String app, HistoryExtraData extraData) {
            this.mExtraData.update(app, extraData);
        }

        public String getAddress() {
            return mAddress;
        }

        public void setAddress(String address) {
            this.mAddress = address;
        }

        public String getAccount() {
            return mAccount;
        }

        public void setAccount(String account) {
            this.mAccount = account;
        }

        public String getPath() {
            return mPath;
        }

        public void setPath(String path) {
            this.mPath = path;
        }

        public String getPassword() {
            return mPassword;
        }

        public void setPassword(String password) {
            this.mPassword = password;
        }

        public long getTimeStamp() {
            return mTimeStamp;
        }

        public void setTimeStamp(long timeStamp) {
            this.mTimeStamp = timeStamp;
        }

        public HistoryExtraData getExtraData() {
            return mExtraData;
        }

        /**
         * Arguments are swapped so that larger timestamps sort first under Collections.sort. Equal
         * timestamps compare as 0 and keep their relative order, because that sort is stable.
         */
        @Override
        public int compareTo(ShareHistoryData another) {
            Long anotherTimeStamp = another.getTimeStamp();
            Long thisTimeStamp = this.getTimeStamp();
            return anotherTimeStamp.compareTo(thisTimeStamp);
        }
    }

    public ShareHistoryVo() {
        this(new ArrayList<ShareHistoryData>());
    }

    public ShareHistoryVo(List<ShareHistoryData> data) {
        mShareHistories = data;
    }

    /**
     * Sorts the live list in place and returns the same object, so a caller's changes to it affect
     * this object.
     */
    public List<ShareHistoryData> getShareHistories() {
        Collections.sort(mShareHistories);
        return mShareHistories;
    }

    public ShareHistoryData getShareHistoryData(ShareHistoryData data) {
        String address = data.getAddress();
        String account = data.getAccount();
        String path = data.getPath();
        return getShareHistoryData(address, account, path);
    }

    /**
     * Linear search by exact, case-sensitive equality on all three fields; returns the first
     * match, or null when none matches.
     */
    public ShareHistoryData getShareHistoryData(String address, String account, String path) {
        for (ShareHistoryData synologyShareData : mShareHistories) {
            if ((synologyShareData.getAddress().equals(address)) &&
                    (synologyShareData.getAccount().equals(account)) &&
                    (synologyShareData.getPath().equals(path))) {
                return synologyShareData;
            }
        }
        return null;
    }

    /**
     * An existing entry with the same triple is updated in place and inputData is discarded;
     * otherwise inputData itself is added. Example: adding ('nas','bob','') twice leaves one entry
     * whose timestamp is refreshed, whose password changes only if syncPassword is true, and whose
     * extra data takes in the second app's values.
     */
    public void addOrUpdateHistoryData(String app, ShareHistoryData inputData, boolean syncPassword) {
        ShareHistoryData shareHistoryData = getShareHistoryData(inputData);
        if (shareHistoryData != null) {
            updateHistoryData(app, shareHistoryData, inputData, syncPassword);
        } else {
            mShareHistories.add(inputData);
        }
        Collections.sort(mShareHistories);
    }

    /**
     * inputData is encrypted in place before the merge, so a synced password and the merged
     * sessions arrive already encoded; the caller's object is changed by this call.
     */
    public void addOrUpdateEncryptedHistoryData(String app, ShareHistoryData inputData, boolean syncPassword, Context context) {
        KeyStoreHelper keyStoreHelper = getKeyStoreHelper(context);
        encryptShareHistoryData(inputData, keyStoreHelper);
        addOrUpdateHistoryData(app, inputData, syncPassword);
    }

    /**
     * Returns true if at least one password or session was reported as decrypted. Each value is
     * replaced by what decryptAsString returns, given the decoded CipherData and the original
     * string.
     */
    public boolean decryptSensitiveData(Context context) {
        KeyStoreHelper keyStoreHelper = getKeyStoreHelper(context);
        boolean decryptSuccess = false;
        for (ShareHistoryData data : mShareHistories) {
            String password = data.getPassword();
            KsRef<Boolean> isPasswordDecrypted = KsRef.newBoolean();
            String decryptPassword = keyStoreHelper.decryptAsString(CipherData.fromEncoded(password), password, isPasswordDecrypted);
            // The OR keeps the flag true once it is set, and Boolean.TRUE.equals treats a null
            // result as not decrypted.
            decryptSuccess = decryptSuccess || Boolean.TRUE.equals(isPasswordDecrypted.get());
            data.setPassword(decryptPassword);
            // A failure in one entry's sessions is caught here, so the remaining sessions of that
            // entry are skipped, while its already-set password stays and the loop goes on to the
            // next entry.
            try {
                Collection<HistoryExtraData.AppLoginData> loginDataList = data.getExtraData().listAppLoginData();
                for (HistoryExtraData.AppLoginData appLoginData : loginDataList) {
                    KsRef<Boolean> isSessionDecrypted = KsRef.newBoolean();
                    String session = appLoginData.getSession();
                    String decryptSession = keyStoreHelper.decryptAsString(CipherData.fromEncoded(session), session, isSessionDecrypted);
                    decryptSuccess = decryptSuccess || Boolean.TRUE.equals(isSessionDecrypted.get());
                    appLoginData.setSession(decryptSession);
                }
            } catch (Exception ignored) {
            }
        }
        return decryptSuccess;
    }

    /**
     * Encrypts every entry's password and sessions in place without changing the list order.
     */
    public void encryptSensitiveData(Context context) {
        KeyStoreHelper keyStoreHelper = getKeyStoreHelper(context);
        for (ShareHistoryData data : mShareHistories) {
            encryptShareHistoryData(data, keyStoreHelper);
        }
    }

    /**
     * A null result from encrypt leaves that value as it was; an exception while handling sessions
     * stops only the remaining sessions of this entry.
     */
    private void encryptShareHistoryData(ShareHistoryData data, KeyStoreHelper keyStoreHelper) {
        CipherData ciphertext = keyStoreHelper.encrypt(data.getPassword());
        if (ciphertext != null) {
            data.setPassword(ciphertext.getEncoded());
        }

        try {
            Collection<HistoryExtraData.AppLoginData> loginDataList = data.getExtraData().listAppLoginData();
            for (HistoryExtraData.AppLoginData appLoginData : loginDataList) {
                ciphertext = keyStoreHelper.encrypt(appLoginData.getSession());
                if (ciphertext != null) {
                    appLoginData.setSession(ciphertext.getEncoded());
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Only the password (when syncPassword is true), the timestamp and the extra data change;
     * address, account and path already match because of the lookup.
     */
    private void updateHistoryData(String app, ShareHistoryData modifyData, ShareHistoryData newData, boolean syncPassword) {
        if (syncPassword) {
            modifyData.setPassword(newData.getPassword());
        }
        modifyData.setTimeStamp(System.currentTimeMillis());
        modifyData.updateExtra(app, newData.getExtraData());
    }

    /**
     * Removes the stored entry that matches deleteData's triple, not deleteData itself; when
     * nothing matches, the list keeps its entries.
     */
    public void deleteHistoryData(ShareHistoryData deleteData) {
        ShareHistoryData shareHistoryData = getShareHistoryData(deleteData);
        if (shareHistoryData != null) {
            mShareHistories.remove(shareHistoryData);
        }
        Collections.sort(mShareHistories);
    }

    public void clear() {
        mShareHistories.clear();
    }

    private static KeyStoreHelper getKeyStoreHelper(Context context) {
        // Prefers the application context, so the shared helper, which keeps the first context it
        // receives, is built from that rather than from the caller's own context; it falls back to
        // the given context when getApplicationContext returns null.
        Context actualContext = (context.getApplicationContext()) != null ? context.getApplicationContext() : context;
        return ShareHistoryManager.getKeyStore(actualContext);
    }
}
