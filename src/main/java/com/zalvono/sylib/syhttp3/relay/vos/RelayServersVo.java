/*
 * BasicVo plus a list of site strings; getSites returns the field reference, which is null if
 * never set.
 */
package com.zalvono.sylib.syhttp3.relay.vos;

import java.util.List;

public class RelayServersVo extends BasicVo {
    private List<String> sites;
    public List<String> getSites() {
        return sites;
    }
}
