/*
 * Shows one certificate's details from string arguments and, when allowed, lets the user delete it
 * from trusted storage. newInstance writes only non-empty values, onCreate reads them back with
 * empty defaults, and onCreateView puts them in the toolbar title and the text fields. Removal
 * looks up the stored item by SHA-256 fingerprint and address, deletes it if one is found, and
 * then pops the fragment back stack.
 */
package com.zalvono.sylib.sycertificatemanager.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.zalvono.sylib.sycertificatemanager.CertificateItem;
import com.zalvono.sylib.sycertificatemanager.CertificateStorageManager;
import com.zalvono.sylib.sycertificatemanager.R;

/**
 * Show certificate information.
 */
public class CertificateInfoFragment extends Fragment {
    /**
     * The activity reads these same keys from its launch intent, so the names must stay in step
     * with what senders put there.
     */
    public static String ARGS_COMMON_NAME = "args_common_name";
    public static String ARGS_AUTHORITHY = "args_authority";
    public static String ARGS_EXPIRE_AT = "args_expire_at";
    public static String ARGS_FINGERPRINT_SHA256 = "args_fingerprint_sha256";
    public static String ARGS_FINGERPRINT_SHA1 = "args_fingerprint_sha1";
    public static String ARGS_USER_INPUT_ADDRESS = "args_user_input_address";
    public static String ARGS_CAN_REMOVE = "args_can_remove";

    private String mCommonName;
    private String mAuthority;
    private String mExpireAt;
    private String mSHA256;
    private String mSHA1;
    private String mUserInputAddress;
    private boolean mCanRemove;
    private CertificateStorageManager mCertificateStorageManager;

    /**
     * Example: an empty authority stores no authority key, and onCreate later reads it as an empty
     * string; canRemove is always stored.
     */
    public static CertificateInfoFragment newInstance(String commonName, String authority, String expireAt, String sha256, String sha1, String userInputAddress, boolean canRemove) {
        CertificateInfoFragment fragment = new CertificateInfoFragment();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(commonName)) {
            args.putString(ARGS_COMMON_NAME, commonName);
        }
        if (!TextUtils.isEmpty(authority)) {
            args.putString(ARGS_AUTHORITHY, authority);
        }
        if (!TextUtils.isEmpty(expireAt)) {
            args.putString(ARGS_EXPIRE_AT, expireAt);
        }
        if (!TextUtils.isEmpty(sha256)) {
            args.putString(ARGS_FINGERPRINT_SHA256, sha256);
        }
        if (!TextUtils.isEmpty(sha1)) {
            args.putString(ARGS_FINGERPRINT_SHA1, sha1);
        }
        if (!TextUtils.isEmpty(userInputAddress)) {
            args.putString(ARGS_USER_INPUT_ADDRESS, userInputAddress);
        }
        args.putBoolean(ARGS_CAN_REMOVE, canRemove);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen adds no items to the options menu.
        setHasOptionsMenu(false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCommonName = bundle.getString(ARGS_COMMON_NAME, "");
            mAuthority = bundle.getString(ARGS_AUTHORITHY, "");
            mExpireAt = bundle.getString(ARGS_EXPIRE_AT, "");
            mSHA256 = bundle.getString(ARGS_FINGERPRINT_SHA256, "");
            mSHA1 = bundle.getString(ARGS_FINGERPRINT_SHA1, "");
            mUserInputAddress = bundle.getString(ARGS_USER_INPUT_ADDRESS, "");
            mCanRemove = bundle.getBoolean(ARGS_CAN_REMOVE, false);
        }
        // Fetched once and kept for removeCertificateAndPopup.
        mCertificateStorageManager = CertificateStorageManager.getInstance(getContext());
        // A retained instance keeps these fields across configuration changes; its onCreate does
        // not run again when the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_certificate_info, container, false);
        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //when you press back in toolbar, simulate android back.
                View rootView = v.getRootView();
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });

        // Empty arguments leave the title or the field blank.
        toolbar.setTitle(mCommonName);
        ((TextView) view.findViewById(R.id.authority)).setText(mAuthority);
        ((TextView) view.findViewById(R.id.expire_at)).setText(mExpireAt);
        ((TextView) view.findViewById(R.id.sha256)).setText(mSHA256);
        ((TextView) view.findViewById(R.id.sha1)).setText(mSHA1);

        // The remove button is wired only when removal is allowed; otherwise it is hidden, so the
        // delete path cannot be reached.
        if (mCanRemove) {
            view.findViewById(R.id.remove).setVisibility(View.VISIBLE);
            view.findViewById(R.id.remove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeCertificateAndPopup();
                }
            });
        } else {
            view.findViewById(R.id.remove).setVisibility(View.GONE);
        }

        return view;
    }

    private void removeCertificateAndPopup() {
        // The lookup uses the SHA-256 fingerprint and the address; if nothing matches, nothing is
        // deleted, but the screen still closes.
        CertificateItem certificateItem = mCertificateStorageManager.getTrustedCertificateItem(mSHA256, mUserInputAddress);
        if (certificateItem != null) {
            mCertificateStorageManager.deleteTrustedCertificate(certificateItem);
        }
        // getActivity returns null once the fragment is detached, and the back stack is then left
        // alone.
        if (getActivity() != null) {
            // If this screen was shown without being added to the back stack, there is nothing to
            // pop and it stays on screen.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
