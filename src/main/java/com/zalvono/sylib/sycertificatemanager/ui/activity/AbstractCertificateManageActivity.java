/*
 * Hosts the certificate screens in one container and picks the first screen from the launch
 * intent. On a fresh start, an intent with the SHOW_SINGLE_CERTIFICATE_INFO flag opens the detail
 * fragment directly, built from the intent's extras. Any other start shows the list for the
 * address the subclass supplies. Taps in the list come back through the CallBack this class
 * implements, and the detail fragment is then pushed onto the back stack, so back returns to the
 * list. Subclasses only have to supply getUserInputAddress.
 */
package com.zalvono.sylib.sycertificatemanager.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvono.sylib.sycertificatemanager.CertificateItem;
import com.zalvono.sylib.sycertificatemanager.R;
import com.zalvono.sylib.sycertificatemanager.ui.NavigationController;
import com.zalvono.sylib.sycertificatemanager.ui.fragment.AllCertificateFragment;
import com.zalvono.sylib.sycertificatemanager.ui.fragment.CertificateInfoFragment;
import com.zalvono.sylib.sycertificatemanager.util.TimeUtil;

/**
 * Abstract class for implement.
 */

public abstract class AbstractCertificateManageActivity extends AppCompatActivity
        implements AllCertificateFragment.CallBack {
    /**
     * Boolean extra key; when it is true, the intent's other extras must use
     * CertificateInfoFragment's argument keys.
     */
    public static final String SHOW_SINGLE_CERTIFICATE_INFO = "show_single_certificate_info";

    /**
     * Address given to the list fragment when the single-certificate flag is absent; the list uses
     * it to pick out the certificate currently in use.
     */
    protected abstract String getUserInputAddress();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_certificate);

        // After recreation the fragment manager restores the fragment already shown, so replacing
        // it here would throw away that restored screen.
        if (savedInstanceState != null) {
            return;
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getBoolean(SHOW_SINGLE_CERTIFICATE_INFO)) {
            // A missing extra defaults to an empty string; newInstance then leaves it out of the
            // arguments, and the fragment reads it back as empty.
            String sha256 = bundle.getString(CertificateInfoFragment.ARGS_FINGERPRINT_SHA256, "");
            String sha1 = bundle.getString(CertificateInfoFragment.ARGS_FINGERPRINT_SHA1, "");
            String commonName = bundle.getString(CertificateInfoFragment.ARGS_COMMON_NAME, "");
            String authority = bundle.getString(CertificateInfoFragment.ARGS_AUTHORITHY, "");
            String expireAt = bundle.getString(CertificateInfoFragment.ARGS_EXPIRE_AT, "");
            String userInputAddress = bundle.getString(CertificateInfoFragment.ARGS_USER_INPUT_ADDRESS, "");
            boolean canRemove = bundle.getBoolean(CertificateInfoFragment.ARGS_CAN_REMOVE, false);
            // Passing false keeps this first screen off the back stack and without slide
            // animations, so back leaves the activity.
            NavigationController.showCertificateInfoFragment(getSupportFragmentManager(),
                    commonName, authority, expireAt, sha256, sha1, userInputAddress, canRemove, false);

        } else {
            NavigationController.showAllCertificateFragment(getSupportFragmentManager(), getUserInputAddress());
        }
    }
    
    @Override
    public void onShowCertificateInfo(CertificateItem certificateItem, boolean canRemove) {
        // A null item or an item without an address is ignored, so the tap opens nothing.
        if (certificateItem != null && !TextUtils.isEmpty(certificateItem.getUserInputAddress())) {
            String commonName = certificateItem.getCommonName();
            String authority = certificateItem.getAuthority();
            // Expiry is turned into display text here because the detail fragment only takes
            // strings; a null date becomes an empty string.
            String expireAt = certificateItem.getExpireAt() != null ? TimeUtil.getExpireDateTime(certificateItem.getExpireAt()) : "";
            String sha256 = certificateItem.getSha256();
            String sha1 = certificateItem.getSha1();
            String userInputAddress = certificateItem.getUserInputAddress();
            NavigationController.showCertificateInfoFragment(getSupportFragmentManager(),
                    commonName, authority, expireAt, sha256, sha1, userInputAddress, canRemove, true);
        }
    }
}
