/*
 * Decides whether fingerprint unlock can be offered and, if so, shows a
 * FingerprintAuthenticationDialogFragment under a fixed tag. tryToShowFingerprint first runs
 * isSupportFingerprint and then showFingerPrint, which shows the dialog only when
 * FingerprintModule yields a cipher. isAlreadyShowFingerprint finds the dialog again by that same
 * tag. Exceptions at either step are printed and swallowed, so callers never see them.
 */
package com.zalvono.sylib.passcode.fingerprint;

import android.app.FragmentManager;
import android.content.Context;
import android.util.Log;

public class FingerprintHelper implements FingerprintHelperInterface {

    private static final String TAG = FingerprintHelper.class.getSimpleName();

    /**
     * Used both to show the dialog and to look it up again, so the two calls always match.
     */
    private static final String DIALOG_FRAGMENT_TAG = "fingerprint_unlock_dialog";

    private Context mContext;

    public FingerprintHelper(Context context) {
        mContext = context;
    }

    /**
     * Needs both system managers, at least one enrolled fingerprint and a secure keyguard. Because
     * && stops at the first false, a null manager is never dereferenced, and any exception gives
     * false.
     */
    public boolean isSupportFingerprint() {
        try {
            return (FingerprintModule.get(mContext).getFingerprintManager() != null
                    && FingerprintModule.get(mContext).getKeyguardManager() != null
                    && FingerprintModule.get(mContext).getFingerprintManager().hasEnrolledFingerprints()
                    && FingerprintModule.get(mContext).getKeyguardManager().isKeyguardSecure());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isAlreadyShowFingerprint(FragmentManager fragmentManager) {
        // findFragmentByTag gives null when no fragment has the tag, and instanceof on null is
        // false.
        return fragmentManager.findFragmentByTag(DIALOG_FRAGMENT_TAG) instanceof FingerprintAuthenticationDialogFragment;
    }

    private void showFingerPrint(FragmentManager fragmentManager) {
        if (FingerprintModule.get(mContext).getCipher() != null) {
            FingerprintAuthenticationDialogFragment fragment = new FingerprintAuthenticationDialogFragment();
            fragment.show(fragmentManager, DIALOG_FRAGMENT_TAG);
        } else {
            // No dialog is shown here, so the passcode screen stays the only way in.
            Log.w(TAG, " initCipher fail,  use passcode directly");
        }
    }

    public void tryToShowFingerprint(FragmentManager fragmentManager) {
        if (isSupportFingerprint()) {
            try {
                showFingerPrint(fragmentManager);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
