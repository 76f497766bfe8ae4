package com.zalvono.moments.view;

import android.view.ActionMode;

import androidx.appcompat.widget.Toolbar;

/**
 * Screen whose action bar is a Toolbar from its layout, set with setToolBar.
 */
public class ToolbarActivity extends BaseActivity {

    private Toolbar mToolbar;
    private ActionMode mActionMode;

    public void setToolBar(int id) {
        mToolbar = findViewById(id);
        setSupportActionBar(mToolbar);
    }

    public Toolbar getToolBar() {
        return mToolbar;
    }

    public void updateToolBarTitle(CharSequence title) {
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void updateToolBarTitle(int resid) {
        if (mToolbar != null) {
            mToolbar.setTitle(resid);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(resid);
        }
    }

    public void setDisplayHomeAsUpEnabled(boolean bool) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(bool);
        }
    }

    /**
     * The action mode starts on the toolbar, so setToolBar must have been called first.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        mActionMode = mToolbar.startActionMode(callback);
        return mActionMode;
    }

    public void onActionModeDestroy() {
        mActionMode = null;
    }

    public boolean closeActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
            onActionModeDestroy();
            return true;
        }

        return false;
    }
}
