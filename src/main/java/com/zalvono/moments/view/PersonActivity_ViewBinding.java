/*
 * Fills PersonActivity's view fields by looking up each id under a root view, failing if a
 * required view is missing or has the wrong type. unbind nulls the same fields again and can run
 * only once.
 */
package com.zalvono.moments.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.moments.R;

public class PersonActivity_ViewBinding implements Unbinder {
    private PersonActivity target;

    public PersonActivity_ViewBinding(PersonActivity target) {
        // Uses the window's decor view as the root, so the content view must already be set, as
        // onCreate does before binding.
        this(target, target.getWindow().getDecorView());
    }

    public PersonActivity_ViewBinding(PersonActivity target, View source) {
        this.target = target;

        target.mKeywordBox = Utils.findRequiredViewAsType(source, R.id.keyword_edit_text, "field 'mKeywordBox'", EditText.class);
        target.mPeopleRecyclerView = Utils.findRequiredViewAsType(source, R.id.people_recycler_view, "field 'mPeopleRecyclerView'", RecyclerView.class);
        target.mClearButton = Utils.findRequiredView(source, R.id.clear_button, "field 'mClearButton'");
        target.mBackButton = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'mBackButton'", ImageButton.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
        target.mGlass = Utils.findRequiredView(source, R.id.glass, "field 'mGlass'");
    }

    @Override
    public void unbind() {
        PersonActivity target = this.target;
        // A second unbind throws. Clearing target first marks this binding as used before the
        // fields are released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mKeywordBox = null;
        target.mPeopleRecyclerView = null;
        target.mClearButton = null;
        target.mBackButton = null;
        target.mProgressBar = null;
        target.mGlass = null;
    }
}
