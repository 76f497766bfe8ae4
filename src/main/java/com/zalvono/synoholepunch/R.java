package com.zalvono.synoholepunch;

public final class R {
    private R() {
    }
}
