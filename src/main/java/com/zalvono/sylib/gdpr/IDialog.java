/*
 * Lets the helper show, dismiss and read or replace the caller's data on either dialog fragment
 * kind through one type.
 */
package com.zalvono.sylib.gdpr;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

public interface IDialog {
    void setFragmentManager(androidx.fragment.app.FragmentManager fragmentManger);
    void setFragmentManager(FragmentManager fragmentManager);
    void show();
    void dismiss();
    Activity getActivity();
    Bundle getBundle();
    void updateBundle(Bundle bundle);
    Bundle getArguments();
}
