/*
 * Holds the server address, credentials, login flags and the table of known web APIs for the
 * current session, and moves them to and from app-private storage. restoreData fills the fields
 * from a private preference file and from a serialized map in the app's "webapi" directory.
 * storeData writes the same values back, and clearData drops the linked flag, the password and the
 * map file while keeping host, account and address. The fields are plain mutable state with no
 * locking, read and set through the accessors between those calls. The OTP code, trust-device flag
 * and portal-port flag live only in memory; none of these three methods stores them.
 */
package com.zalvono.moments.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalvono.moments.App;
import com.zalvono.moments.util.DataKeyStoreHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;

public class LoginInfoManager {
    /**
     * Name of the private preference file shared by restoreData, storeData and clearData; the
     * PREF_ constants below are its keys, so renaming any of them leaves values already saved
     * under the old key unread.
     */
    private static final String PREF_NAME = "cm_pref";
    private static final String PREF_HOST = "host";
    private static final String PREF_IS_HTTPS = "isHttps";
    private static final String PREF_USER_INPUT_ADDRESS = "user_input_address";
    private static final String PREF_ACCOUNT = "account";
    private static final String PREF_PASSWORD = "password";
    private static final String PREF_PORT = "port";
    private static final String PREF_IS_LINKED = "isLinked";
    private static final String PREF_EXT_HOST_QUICONNECT = "ext_host_quickconnect";

    /**
     * Null until restoreData finds a saved host or setHttpUrl is called; getPrefix and isHttps
     * return empty or false in that state.
     */
    private HttpUrl httpUrl;
    private String userInputAddress;
    private String account;
    private String password;
    private boolean isLinked = false;
    /**
     * Maps an API name to its Api descriptor; it is replaced wholesale by addKnownAPI and by the
     * cached map in restoreData, and written to that cache by storeData.
     */
    private Map<String, Api> mKnownAPIs;
    private String externalHost;
    // MFA login
    private String otpCode;
    private boolean trustDevice;
    boolean isPortalPort;

    LoginInfoManager() {
        this(null);
    }

    /**
     * Starts with one entry, Api(1, 1, "query.cgi"), under the info API name; a non-null argument
     * then replaces that map entirely, so the default entry survives only if the passed map holds
     * it.
     */
    LoginInfoManager(Map<String, Api> knownAPIs) {
        mKnownAPIs = new HashMap<>();
        mKnownAPIs.put("SYNO.API.Info", new Api(1, 1, "query.cgi"));
        addKnownAPI(knownAPIs);
    }

    /**
     * Callers get a read-only view, so changes must go through addKnownAPI; the view keeps
     * pointing at the map it wrapped, even after that map is swapped out.
     */
    Map<String, Api> getKnownAPIs() {
        return Collections.unmodifiableMap(mKnownAPIs);
    }

    /**
     * Null is ignored; otherwise the given map object itself becomes the backing map, so later
     * changes the caller makes to it show up here.
     */
    void addKnownAPI(Map<String, Api> knownAPIs) {
        if (knownAPIs != null) {
            mKnownAPIs = knownAPIs;
        }
    }

    /**
     * Fills every persisted field from storage; keys never written come back as empty strings,
     * false, or the defaults below.
     */
    void restoreData() {
        Context context = App.getContext();
        SharedPreferences sharedPreference = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        userInputAddress = sharedPreference.getString(PREF_USER_INPUT_ADDRESS, "");

        // The URL is rebuilt from three keys: the saved string, the HTTPS flag and the port,
        // defaulting to plain HTTP on 5000 when they are absent. A full URL string, as storeData
        // saves it, parses, and scheme and port are then reapplied over it; a bare host name makes
        // HttpUrl.parse return null and becomes the host of a fresh builder. With an empty host,
        // httpUrl keeps its current value.
        String host = sharedPreference.getString(PREF_HOST, "");
        String scheme = sharedPreference.getBoolean(PREF_IS_HTTPS, false) ? "https" : "http";
        int port = sharedPreference.getInt(PREF_PORT, 5000);
        if (!TextUtils.isEmpty(host)) {
            HttpUrl parsedHttpUrl = HttpUrl.parse(host);
            HttpUrl.Builder httpUrlBuilder = parsedHttpUrl == null ? new HttpUrl.Builder().host(host) : parsedHttpUrl.newBuilder();
            setHttpUrl(httpUrlBuilder.scheme(scheme).port(port).build());
        }

        account = sharedPreference.getString(PREF_ACCOUNT, "");
        // The stored password goes through decodeData; when that hands back the stored text
        // unchanged, the value is treated as not yet encoded, so it is encoded, written back
        // synchronously with commit and read back decoded, leaving later loads on the encoded
        // path.
        String oldPassword = sharedPreference.getString(PREF_PASSWORD, "");
        password = DataKeyStoreHelper.decodeData(oldPassword);
        if (password.equals(oldPassword)) {
            sharedPreference.edit().putString(PREF_PASSWORD, DataKeyStoreHelper.encodeData(oldPassword)).commit();
            password = DataKeyStoreHelper.decodeData(sharedPreference.getString(PREF_PASSWORD, ""));
        }
        externalHost = sharedPreference.getString(PREF_EXT_HOST_QUICONNECT, "");
        isLinked = sharedPreference.getBoolean(PREF_IS_LINKED, false);

        // The known-API map is cached as a Java-serialized HashMap in a file named know_apis; if
        // the file is missing or unreadable the exception is only printed and the current map
        // stays in place.
        File knownAPIcache = new File(context.getDir("webapi", Context.MODE_PRIVATE), "know_apis");
        try {
            ObjectInputStream ois = new ObjectInputStream(new FileInputStream(knownAPIcache));
            mKnownAPIs = (HashMap) ois.readObject();
            ois.close();
        } catch (ClassNotFoundException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires httpUrl to be set, since its string, port and scheme are written out; with a null
     * httpUrl this throws after the linked flag is saved but before the other keys.
     */
    void storeData() {
        Context context = App.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The linked flag is committed synchronously on its own, while the remaining keys are
        // applied asynchronously in the next edit.
        sharedPreferences.edit().putBoolean(PREF_IS_LINKED, isLinked()).commit();

        sharedPreferences.edit()
                .putString(PREF_HOST, httpUrl.toString())
                .putInt(PREF_PORT, httpUrl.port())
                .putBoolean(PREF_IS_HTTPS, httpUrl.isHttps())
                .putString(PREF_USER_INPUT_ADDRESS, userInputAddress)
                .putString(PREF_ACCOUNT, account)
                .putString(PREF_PASSWORD, DataKeyStoreHelper.encodeData(password))
                .putString(PREF_EXT_HOST_QUICONNECT, externalHost)
                .apply();

        // Overwrites the cache file with the current map so the next restoreData loads it back.
        File knownAPIcache = new File(App.getContext().getDir("webapi", Context.MODE_PRIVATE), "know_apis");
        try {
            ObjectOutputStream ois = new ObjectOutputStream(new FileOutputStream(knownAPIcache));
            ois.writeObject(mKnownAPIs);
            ois.flush();
            ois.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the linked flag, the password and one further key, then deletes the API cache
     * file; host, port, scheme, account and address stay stored, and the in-memory fields are left
     * unchanged.
     */
    void clearData() {
        Context context = App.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit()
                .remove(PREF_IS_LINKED)
                .remove(PREF_PASSWORD)
                .remove("key_360_fetched")
                .commit();

        File knownAPIcache = new File(App.getContext().getDir("webapi", Context.MODE_PRIVATE), "know_apis");
        knownAPIcache.delete();
    }

    void setHttpUrl(HttpUrl httpUrl) {
        this.httpUrl = httpUrl;
    }

    public HttpUrl getHttpUrl() {
        return httpUrl;
    }

    public String getUserInputAddress() {
        return userInputAddress;
    }

    boolean isLinked() {
        return isLinked;
    }

    String getAccount() {
        return account;
    }

    String getPassword() {
        return password;
    }

    /**
     * Returns the URL in java.net.URI string form, or an empty string before any URL is set, so
     * callers can concatenate without a null check.
     */
    String getPrefix() {
        if (httpUrl == null)
            return "";
        return httpUrl.uri().toString();
    }

    boolean isHttps() {
        return httpUrl == null ? false : httpUrl.isHttps();
    }

    public void setUserInputAddress(String userInputAddress) {
        this.userInputAddress = userInputAddress;
    }

    public void setLinked(boolean linked) {
        isLinked = linked;
    }

    void setAccount(String account) {
        this.account = account;
    }

    void setPassword(String password) {
        this.password = password;
    }

    void setExternalHost(String externalHost) {
        this.externalHost = externalHost;
    }

    public String getOtpCode() {
        return otpCode;
    }

    public boolean isTrustDevice() {
        return trustDevice;
    }

    public void setOtpCode(String otpCode) {
        this.otpCode = otpCode;
    }

    public void setTrustDevice(boolean trustDevice) {
        this.trustDevice = trustDevice;
    }

    public boolean isPortalPort() {
        return isPortalPort;
    }

    public void setPortalPort(boolean portalPort) {
        isPortalPort = portalPort;
    }
}
