package com.zalvono.sylib.history;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Per-record extra data: ports per service and login data per app, serialized with Gson inside the
 * shared history.
 */
public class HistoryExtraData {

    /**
     * A new entry starts with one service's ports and one app's login data.
     */
    public HistoryExtraData(String appName, ShareHistoryManager.SynoService service, int port, int securePort, boolean isHttps, boolean isSavePassword, String sid) {
        mServicePorts.put(getServiceKey(service), new Ports(port, securePort));
        mAppDatas.put(appName, new AppLoginData(service, isHttps, isSavePassword, sid));
    }

    public static class Ports {
        private int mHttpPort;
        private int mHttpsPort;

        public Ports(int httpPort, int httpsPort) {
            mHttpPort = httpPort;
            mHttpsPort = httpsPort;
        }

        public int getHttpPort() {
            return mHttpPort;
        }

        public void setHttpPort(int httpPort) {
            mHttpPort = httpPort;
        }

        public int getHttpsPort() {
            return mHttpsPort;
        }

        public void setHttpsPort(int httpsPort) {
            mHttpsPort = httpsPort;
        }
    }

    /**
     * Ports of each service, keyed by the lower-case service name.
     */
    private Map<String, Ports> mServicePorts = new HashMap<>();

    /**
     * Login data of each app, keyed by the app's package name.
     */
    private Map<String, AppLoginData> mAppDatas = new HashMap<>();

    public static class AppLoginData {
        private String mService; // The app's service, such as DSM.
        private boolean mIsHttps;
        private boolean mIsSavePassword;
        private String mSession;

        public AppLoginData(ShareHistoryManager.SynoService service, boolean isHttps, boolean isSavePassword, String sid) {
            mService = service.toString();
            mIsHttps = isHttps;
            mIsSavePassword = isSavePassword;
            mSession = sid;
        }

        public boolean isHttps() {
            return mIsHttps;
        }

        public void setIsHttps(boolean isHttps) {
            mIsHttps = isHttps;
        }

        public boolean isSavePassword() {
            return mIsSavePassword;
        }

        public void setIsSavePassword(boolean isSavePassword) {
            mIsSavePassword = isSavePassword;
        }

        /**
         * A stored name that does not match a SynoService constant falls back to DSM.
         */
        public ShareHistoryManager.SynoService getService() {
            try {
                return ShareHistoryManager.SynoService.valueOf(mService);
            } catch (Exception e) {
                return ShareHistoryManager.SynoService.DSM;
            }
        }

        public void setSynoService(ShareHistoryManager.SynoService service) {
            mService = service.toString();
        }

        public void setSession(String session) { mSession = session; }

        public String getSession() { return mSession; }
    }

    private static String getServiceKey(ShareHistoryManager.SynoService service) {
        return service.toString().toLowerCase(Locale.US);
    }

    /**
     * Add servicePorts to list by the service
     * @param service Current service info indicates History Synchronization for which service
     * @param ports Current Ports belong to this service
     */
    public void addServicePorts(ShareHistoryManager.SynoService service, Ports ports) {
        // Gson can leave the maps null when a field is missing from stored JSON, hence the null
        // checks.
        if (mServicePorts == null) {
            mServicePorts = new HashMap<>();
        }

        mServicePorts.put(getServiceKey(service), ports);
    }

    /**
     * Get the ports of current ShareHistory App
     * @param service Current service
     * @return Ports
     */
    public Ports getServicePorts(ShareHistoryManager.SynoService service) {
        // Without stored ports the service's defaults are returned as a new object that is not
        // saved.
        if (mServicePorts == null) {
            return new Ports(service.getDefaultHttpPort(), service.getDefaultHttpsPort());
        }
        Ports ports = mServicePorts.get(getServiceKey(service));

        if (ports == null) {
            return new Ports(service.getDefaultHttpPort(), service.getDefaultHttpsPort());
        }

        return ports;
    }

    /**
     * Get the https status from current ShareHistory App
     *
     * @param appName App's name with SynoAppPackageName
     * @return boolean IsHttps
     */
    public boolean getIsHttpsByApp(String appName) {
        if (mAppDatas == null) {
            return false;
        }

        AppLoginData appLoginData = mAppDatas.get(appName);

        if (appLoginData != null) {
            return appLoginData.isHttps();
        }

        // An unknown app falls back to the entry stored for "com.zalvono.dsfinder", then to
        // false.
        appLoginData = mAppDatas.get("com.zalvono.dsfinder");

        if (appLoginData != null) {
            return appLoginData.isHttps();
        }

        return false;
    }

    /**
     * Get the first DSM app for older client compatible
     * @return first DSM AppLoginData, otherwise null
     */
    public AppLoginData getFirstDSMapp() {
        if (mAppDatas == null) {
            return null;
        }

        for (AppLoginData data : mAppDatas.values()) {
            if (data.getService() == ShareHistoryManager.SynoService.DSM) {
                return data;
            }
        }

        return null;
    }

    /**
     * Get the HttpPort from current ShareHistory App
     * @param appName App's name with SynoAppPackageName
     * @return int httpPort
     */
    public int getHttpPortByApp(String appName) {
        return getPortsByApp(appName).getHttpPort();
    }

    /**
     * Get the HttpsPort from current ShareHistory App
     * @param appName App's name with SynoAppPackageName
     * @return int httpsPort
     */
    public int getHttpsPortByApp(String appName) {
        return getPortsByApp(appName).getHttpsPort();
    }

    /**
     * Get the ports of current ShareHistory App
     * @param appName App's name with SynoAppPackageName
     * @return Ports
     */
    public Ports getPortsByApp(String appName) {
        return getServicePorts(getServiceByApp(appName));
    }

    /**
     * Get the SynoService from current ShareHistory App
     * @param appName App's name with SynoAppPackageName
     * @return SynoService
     */
    public ShareHistoryManager.SynoService getServiceByApp(String appName) {
        // A null mAppDatas is treated like an unknown app.
        AppLoginData appLoginData = mAppDatas == null ? null : mAppDatas.get(appName);

        if (appLoginData == null) {
            // An unknown app is treated as PHOTO for "com.zalvono.dsphoto" and DSM otherwise.
            if ("com.zalvono.dsphoto".equals(appName)) {
                return ShareHistoryManager.SynoService.PHOTO;
            } else {
                return ShareHistoryManager.SynoService.DSM;
            }
        }

        return appLoginData.getService();
    }

    /**
     * Get the savePassword status from current ShareHistory App
     * @param appName App's name with SynoAppPackageName
     * @return boolean SavePassword
     */
    public boolean getIsSavePasswordByApp(String appName) {
        if (mAppDatas == null) {
            return false;
        }

        if (mAppDatas.get(appName) != null) {
            return mAppDatas.get(appName).isSavePassword();
        }

        if (mAppDatas.get("com.zalvono.dsfinder") != null) {
            return mAppDatas.get("com.zalvono.dsfinder").isSavePassword();
        }

        return false;
    }

    /**
     * Get the SID from current ShareHistory App
     * @param appName App's name with SynoAppPackageName
     * @return String SID
     */
    public String getSessionByApp(String appName) {
        // Returns an empty string, not null, when the app has no entry.
        if (mAppDatas == null || mAppDatas.get(appName) == null) {
            return "";
        }

        return mAppDatas.get(appName).getSession();
    }

    public AppLoginData getAppLoginData(String appName) {
        return mAppDatas.get(appName);
    }

    public Collection<AppLoginData> listAppLoginData() {
        return mAppDatas.values();
    }

    /**
     * Update the specific appName extraData to indicate the @{@link HistoryExtraData}, which is
     * @{@link ShareHistoryManager.SynoService}, Port, securePort, isHttps, isSavePassword, sid.
     * @param appName Current Synology appName to be stored
     * @param extraData The extraData to be stored
     */
    public void update(String appName, HistoryExtraData extraData) {
        if (mAppDatas == null) {
            mAppDatas = new HashMap<>();
        }
        if (mServicePorts == null) {
            mServicePorts = new HashMap<>();
        }

        // Replaces only this app's login data; other apps' entries are kept.
        mAppDatas.put(appName, extraData.getAppLoginData(appName));

        ShareHistoryManager.SynoService service = extraData.getServiceByApp(appName);
        Ports ownPorts = mServicePorts.get(getServiceKey(service));
        Ports extraPorts = extraData.getPortsByApp(appName);

        // this HistoryRecord should has the same port policy
        if (ownPorts == null) {
            mServicePorts.put(getServiceKey(service), extraPorts);
            return;
        }

        // Only the port of the scheme in use is taken over; e.g. with HTTPS and extra port 5443,
        // the own HTTP port stays and the HTTPS port becomes 5443.
        if (extraData.getIsHttpsByApp(appName)) {
            ownPorts.setHttpsPort(extraPorts.getHttpsPort());
        } else {
            ownPorts.setHttpPort(extraPorts.getHttpPort());
        }

        mServicePorts.put(getServiceKey(service), ownPorts);
    }
}
