package com.zalvono.sylib.history.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.zalvono.sylib.history.HistoryRecord;
import com.zalvono.sylib.history.R;
import com.zalvono.sylib.history.ShareHistoryManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the saved login history under one header. Picking an entry finishes with its
 * "address", "account", "password" and "isHttps" as result extras; an entry can be deleted from
 * its row menu.
 */
public class ProfileActivity extends Activity {
    /**
     * The value of each type is its row view type in ProfileListAdapter.
     */
    public enum ProfileType {
        PROFILE_HEADER(0),
        PROFILE_HISTORY(1),
        PROFILE_DS_IN_LAN(2);

        private final int mValue;

        ProfileType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    private final Map<ProfileModel, HistoryRecord> mRecords = new HashMap<>();
    private ShareHistoryManager mShareHistoryManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShareHistoryManager = ShareHistoryManager.getInstance(getApplicationContext(), getPackageName());

        final ProfileListAdapter adapter = new ProfileListAdapter(this, new ArrayList<ProfileModel>());
        adapter.addHeader(getString(R.string.str_login_address_ever_login));
        List<HistoryRecord> records = mShareHistoryManager.getAllHistory();
        if (records != null) {
            for (HistoryRecord record : records) {
                ProfileModel profile = new ProfileModel();
                profile.setType(ProfileType.PROFILE_HISTORY);
                profile.setName(record.getDisplayAddress());
                profile.setAddress(record.getDisplayAddress());
                profile.setAdminHttpPort(record.getHttpPort());
                profile.setAdminHttpsPort(record.getHttpsPort());
                profile.setAccount(record.getAccount() == null ? "" : record.getAccount());
                profile.setPassword(record.getPassword() == null ? "" : record.getPassword());
                profile.setHttps(record.isHttps());
                mRecords.put(profile, record);
                adapter.addProfile(ProfileType.PROFILE_HISTORY, profile);
            }
        }

        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (adapter.isHeader(position)) {
                return;
            }
            ProfileModel profile = adapter.getItem(position);
            Intent data = new Intent();
            data.putExtra("address", profile.getAddress());
            data.putExtra("account", profile.getAccount());
            data.putExtra("password", profile.getPassword());
            data.putExtra("isHttps", profile.isHttps());
            setResult(RESULT_OK, data);
            finish();
        });
        setContentView(listView);
    }

    public void onDeleteSelectedHistory(ProfileModel profile) {
        HistoryRecord record = mRecords.remove(profile);
        if (record != null) {
            mShareHistoryManager.deleteHistory(record);
        }
    }
}
