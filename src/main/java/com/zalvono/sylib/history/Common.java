/*
 * Shared port constants: 5000 for HTTP and 5001 for HTTPS.
 */
package com.zalvono.sylib.history;

public class Common {
    public static final int ADMIN_HTTP_PORT = 5000;
    public static final int ADMIN_HTTPS_PORT = 5001;
}
