/*
 * Runs the passcode screens: turning the passcode on or off, changing it, and checking it to
 * unlock. The mode comes from the intent extra KEY_TYPE. Digit buttons fill mText up to four
 * characters, and the fourth digit makes onClickDone act for the current mode. Multi-step flows
 * (turn on, then confirm; old, then new, then confirm) start a new instance of this activity for
 * each step and pass the previously typed code in KEY_CONFIRM. When KEY_REQUEST is present, every
 * step is started for a result and onActivityResult hands the final result code back down the
 * chain. The stored passcode is kept encrypted in the default SharedPreferences under "passcode",
 * and check mode updates PasscodeApplication's should-show-passcode flag.
 */
package com.zalvono.sylib.passcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zalvono.sylib.passcode.fingerprint.DummyFingerprintHelper;
import com.zalvono.sylib.passcode.fingerprint.FingerprintAuthenticationDialogFragment;
import com.zalvono.sylib.passcode.fingerprint.FingerprintHelper;
import com.zalvono.sylib.passcode.fingerprint.FingerprintHelperInterface;
import com.zalvono.sylib.security.KeyStoreHelper;
import com.zalvono.sylib.security.migrate.data.KsRef;

/**
 * Also acts as the fingerprint dialog callback, so a successful fingerprint is handled exactly
 * like a correct passcode.
 */
public class PasscodeActivity extends ToolbarActivity implements FingerprintAuthenticationDialogFragment.Callback {
    private static final String TAG = PasscodeActivity.class.getSimpleName();

    /**
     * Used with PasscodeCommon.PACKAGE_NAME to launch the next step of a flow as another instance
     * of this activity.
     */
    public static final String ACTION = "com.zalvono.sylib.openpasscode";

    /**
     * KEY_TYPE selects the mode, KEY_CONFIRM carries the code typed in the previous step, and
     * KEY_REQUEST, when present, makes each step start the next one for a result with that request
     * code.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_CONFIRM = "confirm";
    public static final String KEY_REQUEST = "request";

    /**
     * Mode values. 0 is left free to mean a missing extra, which onCreate rejects. The turn-on
     * flow goes 1 then 2, and the edit flow goes 4, 5, then 6.
     */
    public static final int TYPE_TURN_ON = 1;
    public static final int TYPE_TURN_ON_CONFIRM = 2;
    public static final int TYPE_TURN_OFF = 3;
    public static final int TYPE_EDIT_OLD_PASSCODE = 4;
    public static final int TYPE_EDIT_NEW_PASSCODE = 5;
    public static final int TYPE_EDIT_CONFIRM = 6;
    public static final int TYPE_CHECK = 7;

    private DotBar mDotbar;

    private int mType = 0;

    /**
     * Set only in the two confirm modes, where onCreate makes sure it is non-empty before
     * onClickDone compares against it.
     */
    private String mConfirm = null;

    private TextView mTextViewDescription;

    /**
     * Set only by passcodeCorrect. onPause reads it so that leaving the check screen without
     * success keeps the lock pending.
     */
    private boolean mPasscodeCorrect = false;

    private FingerprintHelperInterface mFingerprintHelperInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the type is validated, so it happens even when the activity finishes right
        // away.
        PasscodeCommon.makeSurePasscodeEncrypted(this);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mFingerprintHelperInterface = new FingerprintHelper(this);
        } else {
            mFingerprintHelperInterface = new DummyFingerprintHelper();
        }

        // A missing extra gives 0, which the next check treats as invalid.
        mType = getIntent().getIntExtra(KEY_TYPE, 0);

        if (mType == 0) {
            Log.e(TAG, " unknow type. Finish activity");
            finish();
            return;
        } else if (mType == TYPE_TURN_ON_CONFIRM || mType == TYPE_EDIT_CONFIRM) {
            mConfirm = getIntent().getStringExtra(KEY_CONFIRM);

            if (TextUtils.isEmpty(mConfirm)) {
                Log.e(TAG, " mType:" + mType + " with empty string ");
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_passcode);

        // Screens not marked as large are held in portrait.
        if (!getResources().getBoolean(R.bool.lib__large_screen)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mTextViewDescription = (TextView) findViewById(R.id.textView_description);

        updateTitle();

        mDotbar = (DotBar) findViewById(R.id.dotbar);

        // Has an effect only in TYPE_CHECK mode.
        tryToShowFingerprint(mType);
    }

    /**
     * Offers the fingerprint prompt only in check mode, only when the helper supports it and the
     * user enabled it, and not while a prompt is already showing.
     */
    void tryToShowFingerprint(int type) {
        // support fingerprint api, don't show current dialog
        if (mFingerprintHelperInterface.isSupportFingerprint()
                && type == TYPE_CHECK
                && !mFingerprintHelperInterface.isAlreadyShowFingerprint(getFragmentManager())
                && PasscodeCommon.getFingerprintEnable(this)) {
            mFingerprintHelperInterface.tryToShowFingerprint(getFragmentManager());
        }
    }

    /**
     * Appends the digit of the tapped button; a view with any other id appends nothing. For
     * example, with "123" entered, tapping number4 gives "1234", the dot bar shows 4 dots, and
     * onClickDone runs at once. The length guard ignores taps beyond four digits.
     */
    public void onClickNumber(View view) {
        if (mText.length() >= 4) {
            return;
        }

        if (view.getId() == R.id.number0) {
            mText += "0";
        } else if (view.getId() == R.id.number1) {
            mText += "1";
        } else if (view.getId() == R.id.number2) {
            mText += "2";
        } else if (view.getId() == R.id.number3) {
            mText += "3";
        } else if (view.getId() == R.id.number4) {
            mText += "4";
        } else if (view.getId() == R.id.number5) {
            mText += "5";
        } else if (view.getId() == R.id.number6) {
            mText += "6";
        } else if (view.getId() == R.id.number7) {
            mText += "7";
        } else if (view.getId() == R.id.number8) {
            mText += "8";
        } else if (view.getId() == R.id.number9) {
            mText += "9";
        }

        if (mText.length() > 0) {
            mDotbar.setDot(mText.length());
        }

        if (mText.length() >= 4) {
            onClickDone(mText);
        }

    }

    /**
     * The dot bar is updated even when nothing was removed, so it always matches mText.
     */
    public void onClickDelete(View view) {

        if (mText.length() > 0) {
            mText = mText.substring(0, mText.length() - 1);
        }

        mDotbar.setDot(mText.length());
    }

    /**
     * Restores the mode's prompt in the theme color, undoing the red error text set by
     * passcodeWrong; an unknown mode keeps str_open_passcode.
     */
    private void updateTitle() {
        int descId = R.string.str_open_passcode;

        switch (mType) {
            case TYPE_TURN_ON:
                descId = R.string.str_open_passcode;
                break;
            case TYPE_TURN_ON_CONFIRM:
                descId = R.string.str_confirm_passcode;
                break;
            case TYPE_TURN_OFF:
                descId = R.string.str_close_passcode;
                break;
            case TYPE_EDIT_OLD_PASSCODE:
                descId = R.string.str_enter_old_passcode;
                break;
            case TYPE_EDIT_NEW_PASSCODE:
                descId = R.string.str_enter_new_passcode;
                break;
            case TYPE_EDIT_CONFIRM:
                descId = R.string.str_confirm_passcode;
                break;
            case TYPE_CHECK:
                descId = R.string.str_check_passcode;
                break;

            default:
                break;
        }

        mTextViewDescription.setText(descId);
        mTextViewDescription.setTextColor(getResources().getColor(R.color.passcode_theme_color));
    }

    /**
     * Does not call super. Every mode except check just finishes; check mode never finishes here.
     */
    public void onBackPressed() {

        switch (mType) {
            case TYPE_TURN_ON:
            case TYPE_TURN_ON_CONFIRM:
                finish();
                break;
            case TYPE_TURN_OFF:
                finish();
                break;
            case TYPE_EDIT_OLD_PASSCODE:
            case TYPE_EDIT_NEW_PASSCODE:
            case TYPE_EDIT_CONFIRM:
                finish();
                break;
            case TYPE_CHECK:

                // Check mode sends the user home instead of finishing, and sets the flag so the
                // passcode is asked for again.
                PasscodeCommon.backToHome(this);

                PasscodeApplication.getInstance().setShouldShowPasscode(true);

            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause of the check screen before a correct entry, such as switching apps, keeps the
        // passcode required.
        updateShouldShowPasscode();
    }

    private void updateShouldShowPasscode() {
        if (mType == TYPE_CHECK && !mPasscodeCorrect) {
            PasscodeApplication.getInstance().setShouldShowPasscode(true);
        }
    }

    /**
     * Called with exactly four digits. Returns true when the entry was rejected and the error
     * shown, and false otherwise.
     */
    boolean onClickDone(final String text) {

        switch (mType) {
            // The first code is not saved yet; it rides in KEY_CONFIRM to a new instance in
            // confirm mode.
            case TYPE_TURN_ON:
                Intent intent = new Intent();
                intent.setPackage(PasscodeCommon.PACKAGE_NAME);
                intent.setAction(ACTION);
                intent.putExtra(KEY_TYPE, TYPE_TURN_ON_CONFIRM);
                intent.putExtra(KEY_CONFIRM, text);

                // With a request code, this instance waits and onActivityResult passes the result
                // on. Without one, it finishes so that Back from the next step does not return
                // here.
                if (getIntent().hasExtra(KEY_REQUEST)) {
                    int request = getIntent().getIntExtra(KEY_REQUEST, 0);
                    intent.putExtra(KEY_REQUEST, request);
                    startActivityForResult(intent, request);
                } else {
                    startActivity(intent);
                    finish();
                }
                break;
            case TYPE_TURN_ON_CONFIRM:

                // Example: first "1234", confirm "1243" gives no match, so the entry is rejected
                // and cleared while staying in confirm mode.
                if (mConfirm.equals(text)) {
                    PasscodeCommon.setPasscodeEnable(PasscodeActivity.this, true);

                    setPasscode(text);

                    sendPasscodeEnableChangeBroadcast();

                    setResult(2001);

                    finish();
                } else {
                    passcodeWrong(R.string.str_passcode_not_match);

                    return true;
                }

                break;
            // Only a mismatch against a readable stored passcode is rejected. Otherwise the
            // passcode is disabled and listeners are told through the broadcast.
            case TYPE_TURN_OFF:
                String enterPasscode = getPasscode();
                if (enterPasscode != null && !enterPasscode.equals(text)) {
                    passcodeWrong(R.string.str_passcode_wrong);

                    return true;
                } else {
                    PasscodeCommon.setPasscodeEnable(PasscodeActivity.this, false);
                    sendPasscodeEnableChangeBroadcast();

                    finish();
                }
                break;
            case TYPE_EDIT_OLD_PASSCODE:

                enterPasscode = getPasscode();
                if (enterPasscode != null && !enterPasscode.equals(text)) {
                    passcodeWrong(R.string.str_passcode_wrong);

                    return true;
                } else {

                    // The old code was accepted; the next step asks for the new code, and nothing
                    // is carried over.
                    intent = new Intent();
                    intent.setPackage(PasscodeCommon.PACKAGE_NAME);
                    intent.setAction(ACTION);
                    intent.putExtra(KEY_TYPE, TYPE_EDIT_NEW_PASSCODE);

                    if (getIntent().hasExtra(KEY_REQUEST)) {
                        int request = getIntent().getIntExtra(KEY_REQUEST, 0);
                        intent.putExtra(KEY_REQUEST, request);
                        startActivityForResult(intent, request);
                    } else {
                        startActivity(intent);
                        finish();
                    }
                }
                break;
            case TYPE_EDIT_NEW_PASSCODE:
                intent = new Intent();
                intent.setPackage(PasscodeCommon.PACKAGE_NAME);
                intent.setAction(ACTION);
                intent.putExtra(KEY_TYPE, TYPE_EDIT_CONFIRM);
                intent.putExtra(KEY_CONFIRM, text);

                if (getIntent().hasExtra(KEY_REQUEST)) {
                    int request = getIntent().getIntExtra(KEY_REQUEST, 0);
                    intent.putExtra(KEY_REQUEST, request);
                    startActivityForResult(intent, request);
                } else {
                    startActivity(intent);
                    finish();
                }

                break;
            case TYPE_EDIT_CONFIRM:

                // Only the stored value changes; the enable flag and broadcast are left alone
                // because the passcode stays on.
                if (mConfirm.equals(text)) {

                    setPasscode(text);

                    setResult(2002);
                    finish();
                } else {
                    passcodeWrong(R.string.str_passcode_not_match);

                    return true;
                }

                break;
            case TYPE_CHECK:

                enterPasscode = getPasscode();
                if (enterPasscode != null && !enterPasscode.equals(text)) {
                    // wrong
                    passcodeWrong(R.string.str_passcode_wrong);
                    return true;
                } else {
                    if (enterPasscode == null) {
                        // stored passcode can't be read, turn the passcode off
                        PasscodeCommon.setPasscodeEnable(PasscodeActivity.this, false);
                        sendPasscodeEnableChangeBroadcast();
                    }

                    passcodeCorrect();
                }

                break;

            default:
                break;
        }

        return false;
    }

    /**
     * The flag is set before finish so that the onPause that follows does not set
     * should-show-passcode back to true.
     */
    void passcodeCorrect() {
        mPasscodeCorrect = true;
        PasscodeApplication.getInstance().setShouldShowPasscode(false);
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Shows the error in red, vibrates for 300 ms and empties the entry. The dots clear after 200
     * ms, so the fourth dot shows briefly, and the prompt returns after 2000 ms. Removing pending
     * callbacks first makes repeated wrong entries restart both timers instead of stacking them.
     */
    void passcodeWrong(int textId) {
        mTextViewDescription.setText(textId);
        mTextViewDescription.setTextColor(Color.RED);

        Vibrator vibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);

        vibrator.vibrate(300);

        // clear text for next passcode
        mText = "";
        mHandler.removeCallbacks(clearDotRunnable);
        mHandler.postDelayed(clearDotRunnable, 200);

        mHandler.removeCallbacks(updateTitleRunnable);
        mHandler.postDelayed(updateTitleRunnable, 2000);
    }

    /**
     * Limited to this package, so only its receivers learn that the enabled state changed.
     */
    private void sendPasscodeEnableChangeBroadcast() {
        Intent intent = new Intent();
        intent.setPackage(PasscodeCommon.PACKAGE_NAME);
        intent.setAction("com.zalvono.sylib.UPDATE_PASSCODE_ENABLE");
        sendBroadcast(intent);
    }

    Handler mHandler = new Handler();
    /**
     * Digits entered so far, 0 to 4 characters. passcodeWrong empties it and onClickDelete
     * shortens it.
     */
    private String mText = "";

    /**
     * Reads mText when it runs, so after a reset it shows 0 dots.
     */
    Runnable clearDotRunnable = new Runnable() {

        @Override
        public void run() {
            mDotbar.setDot(mText.length());
        }
    };

    Runnable updateTitleRunnable = new Runnable() {

        @Override
        public void run() {
            updateTitle();
        }
    };

    @Override
    public void onAuthenticated() {
        passcodeCorrect();
    }

    /**
     * Reads "passcode" and decrypts it, giving null when it cannot be read. The KsRef is filled by
     * the decrypt call, and true triggers a re-save with the current scheme. A four-character
     * value that fails to decrypt is returned as it is, matching what setPasscode stores when
     * encryption fails.
     */
    String getPasscode() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String encodeString = sharedPreferences.getString("passcode", "");

        KsRef<Boolean> cryptoHelperRef = KsRef.newBoolean();
        String getString = KeyStoreHelper.get(this).decryptAsString(encodeString, cryptoHelperRef);
        if (getString == null && encodeString.length() == 4) {
            // a passcode that could not be encrypted is stored as it is (see setPasscode)
            return encodeString;
        }
        if (getString != null && !cryptoHelperRef.isNull() && Boolean.TRUE.equals(cryptoHelperRef.get())) {
            // data is decrypt correctly but using old method
            // Use new algorithm
            setPasscode(getString);
        }
        return getString;
    }

    /**
     * Writes with apply(), so the preference updates in memory at once and reaches disk later.
     */
    private void setPasscode(String passcode) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String encodeString = KeyStoreHelper.get(this).encryptAndEncode(passcode);
        if (encodeString == null) {
            // fall back to the plain passcode if encoding fails
            encodeString = passcode;
        }
        sharedPreferences.edit().putString("passcode", encodeString).apply();
    }

    /**
     * When a chained step finishes, this instance forwards that step's result code and closes too,
     * so the whole chain unwinds to the caller. Request code 0 is left alone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != 0) {
            setResult(resultCode);
            finish();
        }
    }
}
