/*
 * Lets a fragment supply the string resource id used as its title.
 */
package com.zalvono.sylib.ui3.fragment;

public interface IfTitleFragment {

    int getTitleResId();
}
