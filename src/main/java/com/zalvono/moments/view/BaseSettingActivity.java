package com.zalvono.moments.view;

import android.os.Bundle;
import android.view.MenuItem;

/**
 * Settings screen with a back arrow and the title the subclass names. The title is set after
 * onCreate, so a subclass may decide it from its intent there.
 */
public abstract class BaseSettingActivity extends BaseActivity {

    protected abstract int getTitleResId();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(getTitleResId());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
