package com.zalvono.sylib.passcode.fingerprint;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;

import com.zalvono.sylib.passcode.R;

/**
 * Asks for a fingerprint over the passcode screen; a match tells the host activity, which must
 * implement {@link Callback}. Cancelling leaves the passcode to be typed.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthenticationDialogFragment extends DialogFragment {

    public interface Callback {
        void onAuthenticated();
    }

    private CancellationSignal mCancellationSignal;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.use_fingerprint_to_unlock)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        FingerprintModule module = FingerprintModule.get(getActivity());
        javax.crypto.Cipher cipher = module.getCipher();
        if (cipher == null) {
            dismissAllowingStateLoss();
            return;
        }
        mCancellationSignal = new CancellationSignal();
        module.getFingerprintManager().authenticate(new FingerprintManager.CryptoObject(cipher),
                mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        if (getActivity() instanceof Callback) {
                            ((Callback) getActivity()).onAuthenticated();
                        }
                        dismissAllowingStateLoss();
                    }
                }, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }
}
