package com.zalvono.sylib.security.kshelper;

@SuppressWarnings("ALL")
public final class R {

    private R() {
    }
}
