/*
 * Gson model of anything sent as only a string id, read through getID.
 */
package com.zalvono.moments.network.vo;

public class IdentifiableVo {
    private String id;

    public String getID() {
        return id;
    }
}
