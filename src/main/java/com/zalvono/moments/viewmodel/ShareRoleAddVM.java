/*
 * Lists users who can be given a share role and filters them as the user types. The constructor
 * only asks ShareRoleModel to load users; the adapter is filled when refreshUsers is called, which
 * reads the model's full user list. Each text change rebuilds the displayed list from that full
 * list, so results never depend on earlier keystrokes.
 */
package com.zalvono.moments.viewmodel;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.moments.adapter.ShareRoleAddAdapter;
import com.zalvono.moments.model.ShareRoleModel;
import com.zalvono.moments.model.item.ShareRoleItem;
import com.zalvono.moments.mvvm.adapter.MvvmRecyclerViewAdapter;
import com.zalvono.moments.mvvm.viewmodel.RecyclerViewViewModel;
import com.zalvono.moments.mvvm.viewmodel.ViewModel;
import com.zalvono.moments.util.SynoLog;

import java.util.ArrayList;
import java.util.List;

public class ShareRoleAddVM extends RecyclerViewViewModel {
    private static final String LOG_TAG = ShareRoleAddVM.class.getSimpleName();

    private EditText mAutoCompleteTextView;
    private ShareRoleAddAdapter mAdapter;

    public ShareRoleAddVM(ViewModel.State savedInstanceState, Context applicationContext, Bundle bundle) {
        super(savedInstanceState, applicationContext);
        SynoLog.d(LOG_TAG, " onCreate  " + this);

        mAdapter = new ShareRoleAddAdapter(mContext);
        listUsers();
    }

    @Override
    protected MvvmRecyclerViewAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(mContext);
    }

    public void listUsers() {
        // Starts loading in the model; nothing here updates the adapter, so a later refreshUsers
        // call is needed to show the result.
        ShareRoleModel.getInstance().listUsers();
    }

    public void refreshUsers() {
        List<ShareRoleItem> allUsers = ShareRoleModel.getInstance().getAllUsers();

        // Replaces whatever filtered list is shown, regardless of the text currently in the box.
        mAdapter.setItems(allUsers);
        mAdapter.notifyDataSetChanged();
    }

    public void setEditText(EditText autoEdit) {
        mAutoCompleteTextView = autoEdit;
        mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                List<ShareRoleItem> filteredList;
                // Whitespace-only input counts as empty and shows all users; otherwise the raw
                // text, spaces included, is matched.
                if (s.toString().trim().length() > 0) {
                    filteredList = filter(s.toString());
                } else {
                    filteredList = ShareRoleModel.getInstance().getAllUsers();
                }

                mAdapter.setItems(filteredList);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private List<ShareRoleItem> filter(String text) {
        // Reads the model's list on every call, so users loaded after setEditText are included in
        // later filtering.
        List<ShareRoleItem> allUsers = ShareRoleModel.getInstance().getAllUsers();
        String lowerCaseContent = text.toLowerCase();
        List<ShareRoleItem> filteredList = new ArrayList<>();
        for (ShareRoleItem roleItem : allUsers) {
            // Case-insensitive substring match on the name, e.g. "jo" keeps "John" and "Majo" but
            // not "Ann".
            if (roleItem.getName().toLowerCase().contains(lowerCaseContent)) {
                filteredList.add(roleItem);
            }
        }
        return filteredList;
    }

}
