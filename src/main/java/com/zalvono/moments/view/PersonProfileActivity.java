/*
 * Shows the profile of the user passed as the "person_profile" extra. getStartIntent builds the
 * intent, and the view model is made from the intent's extras and then bound to the layout.
 * onCreate binds mVM after super.onCreate, so it relies on createViewModel having run by then. The
 * toolbar's back arrow goes through onBackPressed.
 */
package com.zalvono.moments.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.zalvono.moments.R;
import com.zalvono.moments.databinding.ActivityPersonProfileBinding;
import com.zalvono.moments.model.item.PersonProfileItem;
import com.zalvono.moments.mvvm.activity.ViewModelActivity;
import com.zalvono.moments.mvvm.viewmodel.ViewModel;
import com.zalvono.moments.viewmodel.PersonProfileVM;

/**
 * Profile of the user who shared an album, passed as the "person_profile" extra.
 */
public class PersonProfileActivity extends ViewModelActivity {

    private PersonProfileVM mVM;

    public static Intent getStartIntent(Context context, PersonProfileItem item) {
        Intent intent = new Intent(context, PersonProfileActivity.class);
        intent.putExtra("person_profile", item);
        return intent;
    }

    @Override
    protected ViewModel createViewModel(ViewModel.State savedViewModelState) {
        // All extras are passed on, so the view model reads the profile under the same key that
        // getStartIntent writes.
        mVM = new PersonProfileVM(savedViewModelState, this, getIntent().getExtras());
        return mVM;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityPersonProfileBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_person_profile);
        binding.setViewModel(mVM);

        setSupportActionBar(binding.toolbar);
        binding.toolbar.setNavigationIcon(R.drawable.tool_arrow_left_d);
        // Back goes through onBackPressed, so it acts the same as the system back key.
        binding.toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }
}
