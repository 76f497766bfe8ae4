package com.zalvono.sylib.history;

/**
 * Per-app choices of the shared login history.
 */
public class SynoApplication {
    /**
     * The finder app, whose entries also serve as the fallback login data of unknown apps (see
     * HistoryExtraData).
     */
    private static final String APP_FINDER = "com.zalvono.dsfinder";

    /**
     * Whether the app signs in with the newest complete record (or its stored auto-login record)
     * regardless of the auto-login switch; only the finder app does.
     */
    public static boolean needLatestFullInfo(String app) {
        return APP_FINDER.equals(app);
    }
}
