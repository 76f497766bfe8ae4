/*
 * No-op fingerprint helper: it reports no fingerprint support, answers that the dialog is already
 * shown, and never shows anything.
 */
package com.zalvono.sylib.passcode.fingerprint;

import android.app.FragmentManager;

public class DummyFingerprintHelper implements FingerprintHelperInterface {
    @Override
    public boolean isSupportFingerprint() {
        return false;
    }

    @Override
    public boolean isAlreadyShowFingerprint(FragmentManager fragmentManager) {
        // The manager is never read, so this returns true even when the manager is null.
        return true;
    }

    @Override
    public void tryToShowFingerprint(FragmentManager fragmentManager) {}
}
