package com.zalvono.sylib.history;

import java.util.List;

/**
 * Interface that SylibHistory provides
 */
public interface HistoryOperation {
    /**
     * Get the HistoryRecord from by a specific account, address and path pair.
     *
     * @param appName The caller app's package name
     * @param address Address that input by user for login and auto login.
     * @param account Username that input by user for login and auto login
     * @param path Path that input by user for login and auto login
     * @return HistoryRecord for the specific account, address and path pair
     */
    public HistoryRecord getHistory(String appName, String address, String account, String path);

    /**
     * Get all of the HistoryRecords that stored in Android Shared Preferences as a list.
     *
     * @param appName Current package name
     * @param isAutoLogin Auto-login flag used when converting each stored record
     * @return A list of HistoryRecord for all of the histories.
     */
    public List<HistoryRecord> getAllHistory(String appName, boolean isAutoLogin);

    /**
     * Get the latest record with full info (account for DSM, and address for other modules).
     *
     * @param appName Current package name
     * @return Latest History Record, otherwise null
     */
    public HistoryRecord getLatestLoginFullInfo(String appName);

    /**
     * Save a login's information to Android shared preferences.
     *
     * @param appName Current package name
     * @param record A HistoryRecord object.
     * @param isAutoLogin Whether this account is the auto-login account.
     */
    public void saveLoginInfo(String appName, HistoryRecord record, boolean isAutoLogin);

    /**
     * Delete a login's information in Android shared preferences.
     *
     * @param record A HistoryRecord object.
     */
    public void deleteHistory(HistoryRecord record);

    /**
     * Delete all the logins' information in Android shared preferences.
     */
    public void deleteAllHistory();

    /**
     * Query all logins' information from other app in Android shared preferences
     * @param appName Current package name
     * @param listener Callback for query completion
     */
    void queryHistoryFromOtherApp(String appName, HistoryQueryListener listener);
}
