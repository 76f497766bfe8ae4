/*
 * AppCompat activity base that installs a Toolbar as the support action bar and routes title
 * changes and action modes through it. startActionMode uses the toolbar directly, so setToolBar
 * must be called before any action mode is started.
 */
package com.zalvono.sylib.passcode;

import android.view.ActionMode;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class ToolbarActivity extends AppCompatActivity {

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
        // Sets the title on both the toolbar and the support action bar, skipping whichever one is
        // absent.
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        }

        if(getSupportActionBar()!=null) {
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

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // Requires setToolBar to have run; the mode is kept so that closeActionMode can finish it.
        mActionMode = mToolbar.startActionMode(callback);
        return mActionMode;
    }

    public void onActionModeDestroy(){
        mActionMode = null;
    }

    public boolean closeActionMode() {
        // Returns true only when a tracked mode existed and was finished; the reference is
        // cleared, so a second call returns false.
        if (mActionMode != null) {
            mActionMode.finish();
            onActionModeDestroy();
            return true;
        }

        return false;
    }
}
