package com.zalvono.moments.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalvono.moments.R;
import com.zalvono.moments.databinding.FragmentSharedWithMeBinding;
import com.zalvono.moments.databinding.FragmentSharedWithOthersBinding;
import com.zalvono.moments.viewmodel.SharedWithMeVM;
import com.zalvono.moments.viewmodel.SharedWithOthersVM;

/**
 * Shared albums in two tabs: the albums others shared with the user, and the user's own shared
 * albums. Each tab is its binding's view with its own view model.
 */
public class SharedAlbumActivity extends ToolbarActivity {

    private SharedWithMeVM mSharedWithMeVM;
    private SharedWithOthersVM mSharedWithOthersVM;

    public static Intent startIntent(Context context) {
        return new Intent(context, SharedAlbumActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        toolbar.setId(R.id.toolbar);
        root.addView(toolbar);
        TabLayout tabLayout = new TabLayout(this);
        root.addView(tabLayout);
        ViewPager viewPager = new ViewPager(this);
        viewPager.setId(View.generateViewId());
        root.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        setToolBar(R.id.toolbar);
        updateToolBarTitle(R.string.str_shared_album_title);
        toolbar.setNavigationIcon(R.drawable.tool_arrow_left_d);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        mSharedWithMeVM = new SharedWithMeVM(null, this);
        FragmentSharedWithMeBinding meBinding = FragmentSharedWithMeBinding.inflate(getLayoutInflater(), viewPager, false);
        meBinding.setViewModel(mSharedWithMeVM);
        mSharedWithMeVM.setupRecyclerView(meBinding.sharedWithMeList);
        mSharedWithMeVM.setSwipeRefreshLayout(meBinding.refreshLayout);

        mSharedWithOthersVM = new SharedWithOthersVM(null, this);
        FragmentSharedWithOthersBinding othersBinding = FragmentSharedWithOthersBinding.inflate(getLayoutInflater(), viewPager, false);
        othersBinding.setViewModel(mSharedWithOthersVM);
        mSharedWithOthersVM.setupRecyclerView(othersBinding.sharedWithOthersList);
        mSharedWithOthersVM.setSwipeRefreshLayout(othersBinding.refreshLayout);

        final View[] pages = {meBinding.getRoot(), othersBinding.getRoot()};
        final int[] titles = {R.string.str_shared_with_me, R.string.str_shared_with_others};
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mSharedWithMeVM.onStart();
        mSharedWithOthersVM.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSharedWithMeVM.onStop();
        mSharedWithOthersVM.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSharedWithMeVM.onDestroy();
        mSharedWithOthersVM.onDestroy();
    }
}
