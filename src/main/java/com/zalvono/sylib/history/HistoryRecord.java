/*
 * Holds one saved login target: an address, account, path, password, separate HTTP and HTTPS
 * ports, a protocol flag, a SynoService and a session string. Every constructor funnels through
 * the setters, which turn a null address, path, account or password into an empty string, so
 * isSameRecord and getDisplayAddress can call equals and concatenate without null checks. The
 * single-port constructors store the given port under the scheme that isHttps selects and fill the
 * other port from the service defaults. getDisplayAddress later compares the active port against
 * those same defaults to decide whether to show it.
 */
package com.zalvono.sylib.history;

import android.text.TextUtils;

public class HistoryRecord {
    private String mAddress;
    private String mPath;
    private String mAccount;
    private String mPassword;
    private boolean mIsHttps;
    private int mHttpPort;
    private int mHttpsPort;
    private ShareHistoryManager.SynoService mService;
    private String mSession;

    /**
     * Defaults to the DSM service, plain HTTP on its default port 5000, and an empty password and
     * session; because it routes through the one-port constructor, the HTTPS port becomes the DSM
     * default 5001.
     */
    public HistoryRecord(String addr, String account, String path) {
        this(addr, account, path, ShareHistoryManager.SynoService.DSM.getDefaultHttpPort(), "", false, ShareHistoryManager.SynoService.DSM, "");
    }

    public HistoryRecord(String addr, String account, String path, int port, String password, boolean isHttps) {
        this(addr, account, path, port, password, isHttps, ShareHistoryManager.SynoService.DSM, "");
    }

    public HistoryRecord(String addr, String account, String path, int portHttpsOrHttp, String password, boolean isHttps, String session) {
        this(addr, account, path, portHttpsOrHttp, password, isHttps, ShareHistoryManager.SynoService.DSM, session);
    }

    public HistoryRecord(String addr, String account, String path, int portHttpsOrHttp, String password, boolean isHttps, ShareHistoryManager.SynoService service) {
        this(addr, account, path, portHttpsOrHttp, password, isHttps, service, "");
    }

    /**
     * The single port goes to the scheme chosen by isHttps, and the other port takes the service
     * default. For example, PHOTO with port 8443 and isHttps true stores HTTP 80 and HTTPS 8443,
     * while isHttps false with port 8080 stores HTTP 8080 and HTTPS 443.
     */
    public HistoryRecord(String addr, String account, String path, int portHttpsOrHttp, String password, boolean isHttps, ShareHistoryManager.SynoService service, String session) {
        int httpPort = isHttps ? service.getDefaultHttpPort() : portHttpsOrHttp;
        int httpPorts = isHttps ? portHttpsOrHttp : service.getDefaultHttpsPort();

        setAddress(addr);
        setAccount(account);
        setPath(path);
        setHttpPort(httpPort);
        setHttpsPort(httpPorts);
        setPassword(password);
        setHttps(isHttps);
        setService(service);
        setSession(session);
    }

    /**
     * Takes both ports explicitly and substitutes no defaults; ShareHistoryVo uses it to rebuild
     * records from stored per-app data.
     */
    public HistoryRecord(String addr, String account, String path, int httpPort, int httpsPort, String password, boolean isHttps, ShareHistoryManager.SynoService service, String session) {
        setAddress(addr);
        setAccount(account);
        setPath(path);
        setHttpPort(httpPort);
        setHttpsPort(httpsPort);
        setPassword(password);
        setHttps(isHttps);
        setService(service);
        setSession(session);
    }

    /**
     * Identity is address, account and path only; ports, scheme, service, password and session are
     * ignored. The receiver's three fields are never null because of the setters, but target
     * itself must not be null.
     */
    public boolean isSameRecord(HistoryRecord target) {
        return this.mAddress.equals(target.getAddress()) &&
                this.mAccount.equals(target.getAccount()) &&
                this.mPath.equals(target.getPath());
    }

    /**
     * Builds the address, then ':port' only when isQuickConnectId rejects the address and the
     * active port differs from the service default for the active scheme, then the path. Example:
     * DSM over HTTPS on 5001 with path '/share' gives 'host/share', but on 8443 it gives
     * 'host:8443/share'.
     */
    public String getDisplayAddress() {
        String dispayAddress = mAddress;
        int portFromHistoryRecord = (mIsHttps) ? mHttpsPort : mHttpPort;
        int portFromService = (mIsHttps)
                ? mService.getDefaultHttpsPort()
                : mService.getDefaultHttpPort();
        if (!isQuickConnectId(dispayAddress) && portFromHistoryRecord != portFromService) {
            dispayAddress += ":" + portFromHistoryRecord;
        }

        if (!TextUtils.isEmpty(mPath)) {
            dispayAddress += mPath;
        }
        return dispayAddress;
    }

    /**
     * True for a non-empty string that contains neither a dot nor a colon. Host names with a
     * domain, IPv4 and IPv6 addresses, and host:port forms are all rejected, while a bare
     * single-label name such as 'myhost' is accepted.
     */
    public static boolean isQuickConnectId(String address) {
        return !TextUtils.isEmpty(address) && address.indexOf('.') < 0 && address.indexOf(':') < 0;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String addr) {
        this.mAddress = addr == null ? "" : addr;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path == null ? "" : path;
    }

    public int getHttpPort() {
        return mHttpPort;
    }

    public void setHttpPort(int port) {
        this.mHttpPort = port;
    }

    public int getHttpsPort() {
        return mHttpsPort;
    }

    public void setHttpsPort(int ports) {
        this.mHttpsPort = ports;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        this.mAccount = account == null ? "" : account;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        this.mPassword = password == null ? "" : password;
    }

    public boolean isHttps() {
        return mIsHttps;
    }

    public void setHttps(boolean https) {
        this.mIsHttps = https;
    }

    public ShareHistoryManager.SynoService getService() {
        return mService;
    }

    public void setService(ShareHistoryManager.SynoService service) {
        this.mService = service;
    }

    public String getSession() {
        return mSession;
    }

    public void setSession(String session) {
        // Unlike the string setters above, this keeps null as given.
        this.mSession = session;
    }
}
