/*
 * Wraps one ExternalVo under the field external, with no setters.
 */
package com.zalvono.sylib.syhttp3.relay.vos;

public class ClientVo {
    private ExternalVo external;

    public ExternalVo getExternal() {
        return external;
    }
}
