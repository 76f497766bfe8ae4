/*
 * Backs a screen that renames a person or combines them with another person. On creation it loads
 * the persons that already have names, removes the person for the bundle's "id" and hands the rest
 * to the adapter. Text typed into the attached EditText narrows that list by case-insensitive
 * substring match, and pressing Done reports the trimmed text as the new name. Tapping a listed
 * person reports either a rename or a combine through DataChangeListener.
 */
package com.zalvono.moments.viewmodel;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.moments.adapter.SetPersonNameAdapter;
import com.zalvono.moments.model.PersonModel;
import com.zalvono.moments.model.item.ImageGroupItem;
import com.zalvono.moments.mvvm.adapter.MvvmRecyclerViewAdapter;
import com.zalvono.moments.mvvm.viewmodel.RecyclerViewViewModel;
import com.zalvono.moments.mvvm.viewmodel.ViewModel;
import com.zalvono.moments.util.SynoLog;

import java.util.ArrayList;
import java.util.List;

public class SetPersonNameVM extends RecyclerViewViewModel implements SetPersonNameAdapter.INameClick {
    private static final String LOG_TAG = SetPersonNameVM.class.getSimpleName();

    /**
     * Id of the person being edited, read from the bundle key "id"; clicked items are compared
     * with it to choose between rename and combine.
     */
    private int mId;
    private EditText mAutoCompleteTextView;
    private DataChangeListener mDataChangeListener;
    private SetPersonNameAdapter mAdapter;
    private ImageGroupItem mSelfItem;
    /**
     * Full candidate list; each filter pass starts from it, so deleting characters widens the
     * results again.
     */
    private List<ImageGroupItem> mOriginalValues;

    public SetPersonNameVM(ViewModel.State savedInstanceState, Context context, Bundle bundle) {
        super(savedInstanceState, context);
        SynoLog.d(LOG_TAG, " onCreate  " + this);

        mAdapter = new SetPersonNameAdapter(mContext);
        mAdapter.setOnClickListener(this);
        mId = bundle.getInt("id");

        initData();
    }

    public void setDataChangeListener(DataChangeListener dataChangeListener) {
        mDataChangeListener = dataChangeListener;
    }

    private void initData() {
        mOriginalValues = PersonModel.getInstance().existNamePersons();
        // Falls back to an empty list so the removal and the filter loop never see null.
        if (mOriginalValues == null) {
            mOriginalValues = new ArrayList<>();
        }
        mSelfItem = PersonModel.getInstance().getPerson(mId);
        // Removes the edited person only if the list holds an equal element; otherwise the list is
        // unchanged.
        mOriginalValues.remove(mSelfItem);
        mAdapter.setItems(mOriginalValues);
        mAdapter.notifyDataSetChanged();
    }

    public interface DataChangeListener {
        void onSetName(String newName);
        void onCombinePerson(int id);
    }

    @Override
    protected MvvmRecyclerViewAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(mContext);
    }

    @Override
    public void onNameClick(ImageGroupItem imageGroupItem) {
        // A click on the edited person's own entry becomes a rename with that entry's name; any
        // other id is reported as a combine with that id.
        if (imageGroupItem.getId() == mId) {
            setName(imageGroupItem.getName());
        } else {
            combine(imageGroupItem.getId());
        }
    }

    public void combine(final int id) {
        // There is no null check, so setDataChangeListener must be called before any click or Done
        // action reaches this or setName.
        mDataChangeListener.onCombinePerson(id);
    }

    public void setName(final String text) {
        mDataChangeListener.onSetName(text);
    }

    public void setEditText(EditText autoEdit) {
        mAutoCompleteTextView = autoEdit;
        mAutoCompleteTextView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mAutoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed; returning false for other actions lets the
                // EditText handle them normally.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String text = mAutoCompleteTextView.getText().toString().trim();
                    setName(text);
                    return true;
                }
                return false;
            }
        });

        mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                List<ImageGroupItem> filteredList;
                // Whitespace-only input restores the full list, but a non-blank keyword is passed
                // untrimmed, so a trailing space must also appear in a name for it to match.
                if (s.toString().trim().length() > 0) {
                    filteredList = filter(mOriginalValues, s.toString());
                } else {
                    filteredList = mOriginalValues;
                }

                mAdapter.setItems(filteredList);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private List<ImageGroupItem> filter(List<ImageGroupItem> items, String keyword) {
        String lowerCaseKeyword = keyword.toLowerCase();
        List<ImageGroupItem> filteredList = new ArrayList<>();
        for (ImageGroupItem item : items) {
            // Example: keyword "An" becomes "an" and keeps "Anna" and "Dan" but not "Bob"; the
            // input list itself is not changed.
            if (item.getDisplayName().toLowerCase().contains(lowerCaseKeyword)) {
                filteredList.add(item);
            }
        }
        return filteredList;
    }
}
