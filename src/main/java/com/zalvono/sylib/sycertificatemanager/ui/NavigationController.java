package com.zalvono.sylib.sycertificatemanager.ui;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalvono.sylib.sycertificatemanager.R;
import com.zalvono.sylib.sycertificatemanager.ui.fragment.AllCertificateFragment;
import com.zalvono.sylib.sycertificatemanager.ui.fragment.CertificateInfoFragment;

/**
 * Manage all fragment transactions
 */

public class NavigationController {
    /**
     * Show AllCertificateFragment
     *
     * @param fragmentManager fragment manager
     * @param userInputAddress input user address
     */
    public static void showAllCertificateFragment(FragmentManager fragmentManager, String userInputAddress) {
        AllCertificateFragment fragment = AllCertificateFragment.newInstance(userInputAddress);
        // Replaces whatever is in the container without a back stack entry, so this list becomes
        // the root screen.
        fragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Show CertificateInfoFragment
     *
     * @param fragmentManager fragment manager
     * @param commonName common name
     * @param authority authority
     * @param expireAt expire date
     * @param sha256 sha256 fingerprint
     * @param sha1 sha1 fingerprint
     * @param userInputAddress input user address
     * @param canRemove can remove this certificate or not
     * @param addToBackstack add current transaction to back stack or not
     */
    public static void showCertificateInfoFragment(FragmentManager fragmentManager,
                                                   String commonName, String authority, String expireAt,
                                                   String sha256, String sha1, String userInputAddress,
                                                   boolean canRemove, boolean addToBackstack) {
        CertificateInfoFragment fragment = CertificateInfoFragment.newInstance(
                commonName, authority, expireAt, sha256, sha1, userInputAddress, canRemove);
        // Replace keeps only one fragment in the container.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        // Animations and the back stack entry are added together, so only navigations that can be
        // popped slide in and out.
        if (addToBackstack) {
            fragmentTransaction.setCustomAnimations(
                    R.anim.slide_in_right_sa, R.anim.slide_out_left_sa,
                    R.anim.slide_in_left_sa, R.anim.slide_out_right_sa);
            // Back or popBackStack reverses this replace and returns to the previous screen.
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }
}
