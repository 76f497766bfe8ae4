/*
 * Common reply fields (version, command, errno and errinfo) read through getters; subclasses such
 * as RelayServersVo inherit them, and no shown code assigns them.
 */
package com.zalvono.sylib.syhttp3.relay.vos;

public class BasicVo {
    private int version;
    private String command;
    private int errno;
    private String errinfo;

    public int getVersion() {
        return version;
    }

    public String getCommand() {
        return command;
    }

    public int getErrno() {
        return errno;
    }

    public String getErrinfo() {
        return errinfo;
    }
}
