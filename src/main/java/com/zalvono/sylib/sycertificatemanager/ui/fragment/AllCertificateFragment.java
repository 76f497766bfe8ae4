/*
 * Lists the app's trusted certificates in two sections: the one in use for the given address, and
 * all the others. Each onResume rereads storage, splits the items, switches the section and empty
 * views, and refills both adapters, so changes made on the detail screen show when the user
 * returns. Taps go to the host through CallBack, with canRemove false for the in-use item and true
 * for the rest. The toolbar arrow replays a back key press, and both link views open a web
 * tutorial.
 */
package com.zalvono.sylib.sycertificatemanager.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.sylib.sycertificatemanager.CertificateItem;
import com.zalvono.sylib.sycertificatemanager.CertificateStorageManager;
import com.zalvono.sylib.sycertificatemanager.R;
import com.zalvono.sylib.sycertificatemanager.ui.DividerItemDecoration;
import com.zalvono.sylib.sycertificatemanager.ui.adapter.AllCertificateAdapter;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Show certificates in this app
 */
public class AllCertificateFragment extends Fragment {
    /**
     * newInstance stores this argument only when it is non-empty, and onCreate reads a missing key
     * as empty.
     */
    public static String ARGS_USER_INPUT_ADDRESS = "args_user_input_address";
    private AllCertificateAdapter mUsingCertificateAdapter;
    private AllCertificateAdapter mNotUsingCertificateAdapter;
    /**
     * Stays empty when no address is given; onResume then splits nothing out and every item lands
     * in the trusted section.
     */
    private String mUserInputAddress = "";
    private CallBack mCallBack;

    public interface CallBack {
        void onShowCertificateInfo(CertificateItem certificateItem, boolean canRemove);
    }

    public static AllCertificateFragment newInstance(String userInputAddress) {
        AllCertificateFragment fragment = new AllCertificateFragment();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(userInputAddress)) {
            args.putString(ARGS_USER_INPUT_ADDRESS, userInputAddress);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUserInputAddress = bundle.getString(ARGS_USER_INPUT_ADDRESS, "");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement CallBack leaves this null, and taps on rows are then
        // ignored.
        if (context instanceof CallBack) {
            mCallBack = (CallBack) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_all_certificate, container, false);
        ((Toolbar) view.findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //when you press back in toolbar, simulate android back.
                View rootView = v.getRootView();
                // Both a down and an up event are sent so the window handles them as one full back
                // press, the same way it handles the hardware key.
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });

        view.findViewById(R.id.link).setOnClickListener(getUrlClickListener());
        view.findViewById(R.id.learn_more).setOnClickListener(getUrlClickListener());

        RecyclerView usingCertificatesView = (RecyclerView) view.findViewById(R.id.using_certificates);
        // The divider is built with zero padding, so it spans the full width inside the list's own
        // padding.
        usingCertificatesView.addItemDecoration(new DividerItemDecoration(view.getContext(), R.drawable.divider));
        usingCertificatesView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapters are created with the view; onResume checks them for null before it uses
        // them.
        usingCertificatesView.setAdapter(mUsingCertificateAdapter = new AllCertificateAdapter(new AllCertificateAdapter.Callbacks() {
            @Override
            public void onClickEnter(CertificateItem certificateItem) {
                if (mCallBack != null && certificateItem != null) {
                    // The certificate in use is opened with removal turned off.
                    mCallBack.onShowCertificateInfo(certificateItem, false);
                }
            }
        }));

        RecyclerView trustedCertificatesView = (RecyclerView) view.findViewById(R.id.trusted_certificates);
        trustedCertificatesView.addItemDecoration(new DividerItemDecoration(view.getContext(), R.drawable.divider));
        trustedCertificatesView.setLayoutManager(new LinearLayoutManager(getContext()));
        trustedCertificatesView.setAdapter(mNotUsingCertificateAdapter = new AllCertificateAdapter(new AllCertificateAdapter.Callbacks() {
            @Override
            public void onClickEnter(CertificateItem certificateItem) {
                if (mCallBack != null && certificateItem != null) {
                    // Certificates that are trusted but not in use can be removed from the detail
                    // screen.
                    mCallBack.onShowCertificateInfo(certificateItem, true);
                }
            }
        }));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        CertificateStorageManager certificateStorageManager = CertificateStorageManager.getInstance(getContext());

        // Without a view there is nothing to fill in, so storage is not read.
        if (getView() == null) {
            return;
        }
        View usingCertificatesLayout = getView().findViewById(R.id.using_certificates_layout);
        View notUsingCertificatesLayout = getView().findViewById(R.id.trusted_certificates_layout);
        View contentLayout = getView().findViewById(R.id.content_layout);
        View emptyView = getView().findViewById(R.id.empty_view);

        // If an adapter or a needed layout is missing, the screen is left as it is.
        if (mUsingCertificateAdapter == null || mNotUsingCertificateAdapter == null ||
                notUsingCertificatesLayout == null || usingCertificatesLayout == null || emptyView == null) {
            return;
        }

        X509Certificate x509Certificate = CertificateStorageManager.getCurrentUsedX509Certificate();
        List<CertificateItem> notUsingItems = certificateStorageManager.getAllTrustedCertificateItems();
        List<CertificateItem> usingItems = new ArrayList<>();

        // A copy, so moving the in-use item out does not change the list that storage returned.
        List<CertificateItem> trustItems = new ArrayList<>(notUsingItems);

        // Example: with A, B and C trusted and B in use, the sections become [B] and [A, C]. The
        // in-use certificate is shown only if storage holds an equal item; otherwise it does not
        // appear at all.
        if (x509Certificate != null && !TextUtils.isEmpty(mUserInputAddress)) {
            CertificateItem currentUsedItem = new CertificateItem.Builder().parse(x509Certificate, mUserInputAddress).build();
            if (trustItems.contains(currentUsedItem)) {
                usingItems.add(currentUsedItem);
                trustItems.remove(currentUsedItem);
            }
        }

        // When both lists are empty only the empty view shows; otherwise each section is hidden
        // when its own list is empty.
        boolean haveCertificates = usingItems.size() + trustItems.size() > 0;
        emptyView.setVisibility(haveCertificates ? View.GONE : View.VISIBLE);
        contentLayout.setVisibility(haveCertificates ? View.VISIBLE : View.GONE);
        usingCertificatesLayout.setVisibility(usingItems.size() > 0 ? View.VISIBLE : View.GONE);
        notUsingCertificatesLayout.setVisibility(trustItems.size() > 0 ? View.VISIBLE : View.GONE);

        // addAll never removes entries, so the adapters are emptied first.
        mUsingCertificateAdapter.clear();
        mNotUsingCertificateAdapter.clear();
        // The adapters are empty at this point, so addAll takes each list whole and sends one full
        // refresh.
        mUsingCertificateAdapter.addAll(usingItems);
        mNotUsingCertificateAdapter.addAll(trustItems);
    }

    private View.OnClickListener getUrlClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                // Both link views open the same page; a failure to start it, such as no app
                // handling the view action, is printed rather than thrown.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/knowledgebase/tutorial/How_to_enable_HTTPS_and_create_a_certificate_signing_request"));
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
