/*
 * Backs a ViewPager with one WizardFragment per WizardResource in the given array. getCount is the
 * array length, and getItem builds each page's fragment the first time it is asked for.
 */
package com.zalvono.sylib.ui3.wizard;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * FragmentPagerAdapter for ViewPager.
 */
public class WizardFragmentAdapter extends FragmentPagerAdapter {

    /*package access:*/ WizardResource[] mResList;
    /**
     * Caches fragments by position so that repeated getItem calls for a position return the same
     * instance.
     */
    private SparseArray<Fragment> mFragments;

    public WizardFragmentAdapter(WizardResource[] resIdList, FragmentManager fm) {
        super(fm);
        mResList = resIdList;
        if (mResList == null) {
            throw new IllegalArgumentException("resIdList is null");
        }
        mFragments = new SparseArray<>(mResList.length);
    }

    @Override
    public Fragment getItem(int position) {
        if (mResList == null)
            return null;

        // Positions outside 0 to length-1 yield null instead of throwing.
        if (position < 0 || position >= mResList.length)
            return null;

        Fragment fragment = mFragments.get(position);
        if (fragment == null) {
            fragment = WizardFragment.newInstance(mResList[position]);
            mFragments.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return (mResList == null) ? 0 : mResList.length;
    }
}
