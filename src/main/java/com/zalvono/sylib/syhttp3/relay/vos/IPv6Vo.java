/*
 * Read-only holder for one IPv6 address entry: a numeric type, the address text, a prefix length
 * and a scope. The snake_case fields are exposed through camelCase getters.
 */
package com.zalvono.sylib.syhttp3.relay.vos;

public class IPv6Vo {
    private int addr_type;
    private String address;
    private int prefix_length;
    private String scope;

    public int getAddrType() {
        return addr_type;
    }

    public String getAddress() {
        return address;
    }

    public int getPrefixLength() {
        return prefix_length;
    }

    public String getScope() {
        return scope;
    }
}
