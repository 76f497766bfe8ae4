/*
 * Builds web API names by adding a namespace prefix chosen by team-library mode. For example, a
 * name "Album" becomes "SYNO.Photo.Album" normally and "SYNO.PhotoTeam.Album" in team mode. The
 * auth, encryption, info and timeout constants are full names and get no prefix.
 */
package com.zalvono.moments.network;

import com.zalvono.moments.App;

public class ApiName {
    private static final String SYNO_PHOTO_PREFIX = "SYNO.Photo.";
    private static final String SYNO_PHOTO_TEAM_PREFIX = "SYNO.PhotoTeam.";
    static final String SYNO_API_AUTH = "SYNO.API.Auth";
    static final String SYNO_API_ENCRYPTION = "SYNO.API.Encryption";
    static final String SYNO_API_INFO = "SYNO.API.Info";
    static final String SYNO_CORE_DESKTOP_TIMEOUT = "SYNO.Core.Desktop.Timeout";

    /**
     * Reads the current mode from App on every call, so the result follows mode switches.
     */
    static String getApiName(String name) {
        return getApiName(name, App.isInTeamLibMode());
    }

    public static String getApiName(String name, boolean isInTeamLibMode) {
        String prefix = isInTeamLibMode ? SYNO_PHOTO_TEAM_PREFIX : SYNO_PHOTO_PREFIX;
        return prefix + name;
    }
}
