// Stand-in for com.devspark.progressfragment.nativefragment.ProgressFragment of the ProgressFragment
// library (not served by a Maven registry): a fragment that shows a progress bar, its content or an
// empty view.
package com.devspark.progressfragment.nativefragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressFragment extends Fragment {
    private View mProgressView;
    private FrameLayout mContentContainer;
    private View mContentView;
    private View mEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        mContentContainer = new FrameLayout(inflater.getContext());
        mEmptyView = new TextView(inflater.getContext());
        mEmptyView.setVisibility(View.GONE);
        mProgressView = new ProgressBar(inflater.getContext());
        root.addView(mContentContainer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        root.addView(mEmptyView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.addView(mProgressView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Content starts hidden until setContentShown(true).
        mContentContainer.setVisibility(View.GONE);
        return root;
    }

    public void setContentView(View view) {
        mContentContainer.removeAllViews();
        mContentContainer.addView(view);
        mContentView = view;
    }

    public void setContentShown(boolean shown) {
        // Visibility switches at once, with none of the fade animation that the library's
        // setContentShown uses by default.
        mProgressView.setVisibility(shown ? View.GONE : View.VISIBLE);
        mContentContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public void setContentEmpty(boolean isEmpty) {
        // With no content view set, the library throws IllegalStateException; this stub just
        // toggles the empty view.
        if (mContentView != null) {
            mContentView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
        mEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }
}
