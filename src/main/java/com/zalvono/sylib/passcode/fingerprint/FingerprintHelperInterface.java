/*
 * Fingerprint unlock contract, implemented by FingerprintHelper and by DummyFingerprintHelper,
 * which reports no support.
 */
package com.zalvono.sylib.passcode.fingerprint;

import android.app.FragmentManager;

public interface FingerprintHelperInterface {
    boolean isSupportFingerprint();
    boolean isAlreadyShowFingerprint(FragmentManager fragmentManager);
    void tryToShowFingerprint(FragmentManager fragmentManager);
}
