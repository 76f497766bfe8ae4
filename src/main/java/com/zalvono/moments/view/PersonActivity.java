/*
 * Lets the user pick or type a person name in order to name or rename a person, merge one person
 * into another, or move a set of faces to a person. onCreate seeds the shared static Model from
 * the intent extras. It then wires Rx subscriptions: keyword changes rebuild the filtered people
 * list off the main thread and diff it into the adapter, and other properties drive the confirm
 * dialog, the loading overlay and the final navigation. Tapping a row records the selection and
 * then either calls save() directly or sets isConfirming first. save() calls the server for the
 * chosen action, updates PersonModel and AlbumModel, posts a sticky PersonEvent and sets isDone,
 * which opens SmartContentActivity with CLEAR_TOP.
 */
package com.zalvono.moments.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.R;
import com.zalvono.moments.model.AlbumModel;
import com.zalvono.moments.model.PersonModel;
import com.zalvono.moments.model.item.ImageGroupItem;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.util.EventBusHelper;
import com.zalvono.moments.util.ObservableProperty;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SnackbarHelper;
import com.zalvono.moments.util.Utils;
import com.zalvono.moments.viewmodel.event.PersonEvent;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PersonActivity extends BaseActivity {
    public static final String KEY_FACE_IDS = "key_face_ids";
    public static final String KEY_SOURCE_PERSON_ID = "source_person_id";
    public static final String KEY_ACTION = "key_action";
    /**
     * Action codes read in onCreate. The name and rename actions share one save path.
     * ACTION_REASSIGN_FACES hides the source person from the results, shows no check mark and
     * works on the face ids instead.
     */
    public static final int ACTION_NAME_PERSON = 0;
    public static final int ACTION_RENAME_PERSON = 1;
    public static final int ACTION_REASSIGN_FACES = 2;
    /**
     * Static so that the state survives activity recreation. It is only rebuilt when
     * savedInstanceState is null or the model is gone, so a recreated activity in the same process
     * keeps the keyword, selection and flags from before.
     */
    private static Model mModel;
    /**
     * Holds every subscription made in onCreate. It is disposed in onDestroy so the static model's
     * observables stop reaching into this instance's views.
     */
    CompositeDisposable mDisposable;

    @BindView(R.id.clear_button)
    View mClearButton;
    @BindView(R.id.keyword_edit_text)
    EditText mKeywordBox;
    @BindView(R.id.people_recycler_view)
    RecyclerView mPeopleRecyclerView;
    @BindView(R.id.glass)
    View mGlass;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;

    @BindView(R.id.back_button)
    ImageButton mBackButton;

    private static final int TEXT_COLOR = Color.parseColor("#36383A");
    private static final int LINK_COLOR = Color.parseColor("#1EBD9D");
    AlertDialog mConfirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);

        ButterKnife.bind(this);

        // Recreation with a surviving model keeps it; otherwise the model is rebuilt from the
        // launch extras, so the intent must carry extras, as the static getIntent builder below
        // guarantees.
        if (savedInstanceState == null || mModel == null) {
            mModel = new Model();
            mModel.faces = getIntent().getExtras().getIntegerArrayList(KEY_FACE_IDS);
            mModel.sourcePersonId = getIntent().getExtras().getInt(KEY_SOURCE_PERSON_ID);
            mModel.action = getIntent().getExtras().getInt(KEY_ACTION);
        }

        mDisposable = new CompositeDisposable();

        PeopleAdapter peopleAdapter = new PeopleAdapter();
        mPeopleRecyclerView.setAdapter(peopleAdapter);
        mPeopleRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mPeopleRecyclerView.setItemAnimator(null);

        KeywordTextWatcher keywordTextWatcher = new KeywordTextWatcher();
        mKeywordBox.addTextChangedListener(keywordTextWatcher);

        // Clearing goes through the model rather than the EditText; the keyword-to-text
        // subscription below then writes the empty string back into the box.
        mClearButton.setOnClickListener(v -> mModel.keyword.set(""));
        mBackButton.setOnClickListener(v -> onBackPressed());

        // Each distinct keyword is matched case-insensitively against named persons on the io
        // scheduler. For example, with the keyword "An" and persons Anna (id 5) and Dan (id 7),
        // both contain "an" and both are listed. Neither equals "An" exactly, so a create row (0,
        // "An", false) is appended. In rename mode with source 5, Anna's third value is true,
        // which shows her as checked.
        mDisposable.add(mModel.keyword.getObservable()
            .distinctUntilChanged()
            .observeOn(SchedulerProvider.io())
            .map(keyword -> {
                final String key = keyword.toLowerCase();
                List<ImageGroupItem> namePersons = PersonModel.getInstance().existNamePersons();

                boolean isAppendCreateOption = true;
                ArrayList<Triple<Integer, String, Boolean>> people = new ArrayList<>();
                for (ImageGroupItem person: namePersons) {
                    if (person.getDisplayName().toLowerCase().contains(key)) {
                        // The exact-match test is case-sensitive while the filter is not, so
                        // typing "anna" when "Anna" exists still offers the create row.
                        if (person.getDisplayName().equals(keyword))
                            isAppendCreateOption = false;
                        // In reassign mode the source person is left out, because faces cannot be
                        // moved to the person they already belong to, and no row is marked
                        // checked.
                        if (mModel.action == ACTION_REASSIGN_FACES) {
                            if (person.getId() == mModel.sourcePersonId)
                                continue;
                            people.add(Triple.create(person.getId(), person.getDisplayName(), false));
                            continue;
                        }
                        people.add(Triple.create(person.getId(), person.getDisplayName(), person.getId() == mModel.sourcePersonId));
                    }
                }

                // An empty keyword lists all named persons and no create row. In reassign mode a
                // non-empty keyword always appends the id-0 row, even when a name matches exactly.
                if (!TextUtils.isEmpty(keyword)) {
                    if (mModel.action == ACTION_REASSIGN_FACES)
                        people.add(Triple.create(0, keyword, false));

                    else if (isAppendCreateOption)
                        people.add(Triple.create(0, keyword, false));
                }
                return people;
            })
            .observeOn(SchedulerProvider.ui())
            .scan(new ArrayList<Triple<Integer, String, Boolean>>(), (oldList, newList) -> {
                // This must come before dispatchUpdatesTo, because the adapter reads its size and
                // rows from mModel.people while the updates are applied.
                mModel.people.set(newList);
                DiffUtil.calculateDiff(new DiffUtil.Callback() {
                    @Override
                    public int getOldListSize() {
                        return oldList.size();
                    }

                    @Override
                    public int getNewListSize() {
                        return newList.size();
                    }

                    @Override
                    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                        return oldList.get(oldItemPosition).getFirst().equals(newList.get(newItemPosition).getFirst());
                    }

                    @Override
                    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                        return oldList.get(oldItemPosition).getSecond().equals(newList.get(newItemPosition).getSecond());
                    }
                }).dispatchUpdatesTo(peopleAdapter);
                return newList;
            })
            .subscribe(people -> {}, t -> SnackbarHelper.showError(this, t)));

        mDisposable.add(mModel.keyword.getObservable()
            .distinctUntilChanged()
            .subscribe(keyword -> {
                // A drawable id of 0 means no drawable, so the clear icon appears only while there
                // is text.
                int icon = keyword.isEmpty() ? 0 : R.drawable.bt_input_clear;
                mKeywordBox.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
            }));

        mDisposable.add(mModel.keyword.getObservable()
            .distinctUntilChanged()
            .subscribe(keyword -> {
                // The equality check skips text the user has just typed, which leaves the cursor
                // alone. Disabling the watcher around setText stops the programmatic change from
                // being fed back into keyword.
                if (!mKeywordBox.getText().toString().equals(keyword)) {
                    keywordTextWatcher.setEnabled(false);
                    mKeywordBox.setText(keyword);
                    keywordTextWatcher.setEnabled(true);
                }
            }));

        // The dialog is built lazily and dropped when confirming ends, so the next confirmation is
        // rebuilt with the current selection's text and thumbnails. If the activity is recreated
        // while isConfirming is still true, the dialog is rebuilt from the static model.
        mDisposable.add(mModel.isConfirming.getObservable()
            .distinctUntilChanged()
            .subscribe( isConfirming -> {
                if (isConfirming) {
                    if (mConfirmDialog == null)
                        mConfirmDialog = createConfirmDialog();

                    if (!mConfirmDialog.isShowing())
                        mConfirmDialog.show();

                } else {
                    if (mConfirmDialog != null) {
                        if (mConfirmDialog.isShowing())
                            mConfirmDialog.dismiss();

                        mConfirmDialog = null;
                    }
                }
            }));

        mDisposable.add(mModel.isLoading.getObservable()
            .distinctUntilChanged()
            .subscribe(isLoading -> {
                // The glass view covers the screen while a request runs, and the keyboard is
                // hidden and the cursor removed until it finishes.
                mGlass.setVisibility(isLoading ? View.VISIBLE : View.GONE);
                mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
                mKeywordBox.setCursorVisible(!isLoading);

                if (isLoading)
                    Utils.hideSoftKeyboard(this, mGlass.getWindowToken());
            }));

        mDisposable.add(mModel.isDone.getObservable()
            .distinctUntilChanged()
            .subscribe(done -> {
                if (done) {
                    // After a rename the source person still exists. After a merge it has been
                    // removed from PersonModel, so the lookup falls back to targetPersonId, which
                    // the merge success handler sets before isDone.
                    ImageGroupItem person = PersonModel.getInstance().getPerson(mModel.sourcePersonId);
                    if (person == null)
                        person = PersonModel.getInstance().getPerson(mModel.targetPersonId);

                    Intent intent = SmartContentActivity.getStartIntent(this, person.getType(), person.getId(), person.getName(), false);
                    // With CLEAR_TOP, if SmartContentActivity is already in the back stack, the
                    // activities above it, including this one, are finished instead of stacking a
                    // new copy on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }));

    }

    /**
     * Builds the merge confirmation. In reassign mode the source thumbnail is the first face;
     * otherwise it is the source person. The target thumbnail comes from the selected id. The
     * dialog is not cancelable, so only its two buttons clear isConfirming.
     */
    private AlertDialog createConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(String.format(getString(R.string.combine_n_people), 2));
        // save() starts the request first; clearing isConfirming then dismisses and discards the
        // dialog through the subscription in onCreate.
        builder.setPositiveButton(R.string.combine, (dialog, which) -> {
           save();
           mModel.isConfirming.set(false);
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> mModel.isConfirming.set(false));

        View confirmDialogView = getLayoutInflater().inflate(R.layout.dialog_merge_people, null, false);
        TextView messageTextView = ((TextView) confirmDialogView.findViewById(R.id.message));
        messageTextView.setText(String.format(getString(R.string.combine_people_to_confirm_description), mModel.selected.second));
        SimpleDraweeView sourceThumbnailView = (SimpleDraweeView) confirmDialogView.findViewById(R.id.source_thumbnail);
        if (mModel.action == PersonActivity.ACTION_REASSIGN_FACES) {
            String priFaceThumbUrl = ConnectionManager.getInstance().composeThumbUrl(mModel.faces.get(0), "face", null, 3, true, null);
            sourceThumbnailView.setImageURI(priFaceThumbUrl);
        } else {
            String sourceThumburl = ConnectionManager.getInstance().composeThumbUrl(mModel.sourcePersonId, "person", null, 3, true, null);
            sourceThumbnailView.setImageURI(sourceThumburl);
        }

        SimpleDraweeView targetThumbnailView = (SimpleDraweeView) confirmDialogView.findViewById(R.id.target_thumbnail);
        String targetThumburl = ConnectionManager.getInstance().composeThumbUrl(mModel.selected.first, "person", null, 3, true, null);
        targetThumbnailView.setImageURI(targetThumburl);


        builder.setView(confirmDialogView);
        builder.setCancelable(false);
        return builder.create();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The event bus registration is active only between onResume and onPause.
        EventBusHelper.register(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBusHelper.unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends all model subscriptions. The static model itself outlives the activity.
        mDisposable.dispose();
    }

    class PeopleAdapter extends RecyclerView.Adapter<PeopleViewHolder> {

        @Override
        public PeopleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layout = getLayoutInflater().inflate(R.layout.item_person, parent, false);
            return new PeopleViewHolder(layout);
        }

        @Override
        public void onBindViewHolder(PeopleViewHolder holder, int position) {
            // This reads from mModel.people, which the scan step updates before dispatching diff
            // results, so the position always refers to the current list.
            Triple<Integer, String, Boolean> triple = mModel.people.get().get(position);
            int id = triple.getFirst();
            String name = triple.getSecond();
            boolean isChecked = triple.getThird();

            // The person is only used when id > 0. Create rows carry id 0 and are not looked up
            // further.
            ImageGroupItem person = PersonModel.getInstance().getPerson(id);

            // The create_person resource uses a "{0}" placeholder, which is turned into %s so
            // String.format can insert the typed name.
            String text = id > 0 ? name : String.format(getString(R.string.create_person).replace("{0}", "%s"), name);
            holder.nameTextView.setText(text);

            // The check icon shows only in the name and rename modes, on the row whose id equals
            // the source person.
            if (mModel.action == PersonActivity.ACTION_REASSIGN_FACES) {
                holder.checkIcon.setVisibility(View.GONE);

            } else if (isChecked) {
                holder.checkIcon.setVisibility(View.VISIBLE);

            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }

            if (id > 0) {
                String personUrl = ConnectionManager.getInstance().composeThumbUrl(id, "person", person.getCacheKey(), 3, true, null);
                holder.thumbnailView.setVisibility(View.VISIBLE);
                holder.thumbnailView.setImageURI(personUrl);
                holder.nameTextView.setTextColor(TEXT_COLOR);

            } else {
                holder.thumbnailView.setVisibility(View.GONE);
                holder.nameTextView.setTextColor(LINK_COLOR);
            }

            // Creating a new person (id 0) or choosing the current person goes straight to save().
            // Choosing any other existing person first opens the merge confirmation; this includes
            // reassign mode, where that dialog confirms the move.
            View.OnClickListener listener = v -> {
                mModel.selected = Pair.create(id, name);

                if (id <= 0 || id == mModel.sourcePersonId)
                    save();
                else
                    mModel.isConfirming.set(true);
            };
            holder.nameTextView.setOnClickListener(listener);
            holder.thumbnailView.setOnClickListener(listener);
        }

        @Override
        public int getItemCount() {
            return mModel.people.get().size();
        }
    }

    /**
     * Static, so it holds no activity reference and writes straight to the static model. The
     * enabled flag lets programmatic setText calls bypass the model.
     */
    static class KeywordTextWatcher implements TextWatcher {
        boolean isEnabled = true;

        public void setEnabled(boolean enabled){
            isEnabled = enabled;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isEnabled) {
                mModel.keyword.set(s.toString());
            }
        }
    }

    /**
     * Caches the row's subviews so binding does no view lookups.
     */
    static class PeopleViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView thumbnailView;
        TextView nameTextView;
        ImageView checkIcon;

        public PeopleViewHolder(View itemView) {
            super(itemView);
            thumbnailView = (SimpleDraweeView) itemView.findViewById(R.id.thumbnail_view);
            nameTextView = (TextView) itemView.findViewById(R.id.name_text_view);
            checkIcon = (ImageView) itemView.findViewById(R.id.check_icon);
        }
    }

    /**
     * Builds the launch intent for this screen. Face ids are needed only by ACTION_REASSIGN_FACES,
     * which uses them for the dialog thumbnail and the assign request.
     */
    public static Intent getIntent(Context context, ArrayList<Integer> faceIds, int fromPersonId, int action) {
        Intent intent = new Intent(context, PersonActivity.class);
        if (faceIds != null)
            intent.putExtra(KEY_FACE_IDS, faceIds);
        intent.putExtra(KEY_SOURCE_PERSON_ID, fromPersonId);
        intent.putExtra(KEY_ACTION, action);
        return intent;
    }

    /**
     * A plain holder with no equals override; the diff callback compares its fields through the
     * getters instead.
     */
    public static class Triple<P, Q, R> {
        private P first;
        private Q second;
        private R third;

        public Triple(P first, Q second, R third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }

        public static <P, Q, R> Triple<P, Q, R> create(P p, Q q, R r) {
            return new Triple<>(p, q, r);
        }

        public P getFirst() {
            return first;
        }

        public Q getSecond() {
            return second;
        }

        public R getThird() {
            return third;
        }
    }

    /**
     * Screen state shared across activity instances. selected is set on a row tap as (id, name),
     * where id 0 means a new person named by the keyword. targetPersonId is set only when a merge
     * succeeds.
     */
    static class Model {
        ArrayList<Integer> faces = new ArrayList<>();
        int sourcePersonId;
        int targetPersonId;
        int action;

        Pair<Integer, String> selected = null;

        ObservableProperty<String> keyword = new ObservableProperty<>("");
        ObservableProperty<List<Triple<Integer, String, Boolean>>> people = new ObservableProperty<>(new ArrayList<>());
        ObservableProperty<Boolean> isConfirming = new ObservableProperty<>(false);
        ObservableProperty<Boolean> isLoading = new ObservableProperty<>(false);
        ObservableProperty<Boolean> isDone = new ObservableProperty<>(false);

        Model() {
        }
    }

    /**
     * Dispatches on the action. For name and rename: an id of 0 renames the source person to the
     * keyword, a different id merges the source into that person, and the same id needs no
     * request. For reassign, the faces are sent to the selected person id and name, including id 0
     * for a new person. Each path clears isLoading on both success and error.
     */
    public void save() {
        if (mModel.action == ACTION_NAME_PERSON || mModel.action == ACTION_RENAME_PERSON) {
            mModel.isLoading.set(true);
            if (mModel.selected.first == 0) { // new name
                // defer delays the network call until subscription, so subscribeOn(io) keeps it
                // off the UI thread.
                Single.defer(() -> ConnectionManager.getInstance().setPerson(mModel.sourcePersonId, mModel.keyword.get()))
                    .subscribeOn(SchedulerProvider.io())
                    .map(person -> {
                        // The old cache entry is removed before the server's result is stored, so
                        // the cache holds the returned person.
                        PersonModel.getInstance().removePerson(Arrays.asList(person.getId()));
                        PersonModel.getInstance().putPerson(person);
                        AlbumModel.getInstance().updatePerson(person);
                        return person;
                    })
                    .observeOn(SchedulerProvider.ui())
                    .subscribe(person -> {
                        EventBus.getDefault().postSticky(PersonEvent.upadatePerson(person));
                        mModel.isLoading.set(false);
                        mModel.isDone.set(true);
                    }, t -> {
                        mModel.isLoading.set(false);
                        SnackbarHelper.showError(this, t);
                    });

            } else if (mModel.sourcePersonId != mModel.selected.first){ // merge
                final int targetPersonId = mModel.selected.first;
                final List<Integer> combineIds = Arrays.asList(mModel.sourcePersonId);
                Single.defer(() -> ConnectionManager.getInstance().mergePerson(targetPersonId, combineIds))
                    .subscribeOn(SchedulerProvider.io())
                    .map(person -> {
                        // The surviving target is cached, and the merged source id is removed from
                        // both the person and album models.
                        PersonModel.getInstance().putPerson(person);
                        PersonModel.getInstance().removePerson(combineIds);
                        AlbumModel.getInstance().updatePerson(person);
                        AlbumModel.getInstance().removePerson(combineIds);
                        return person;
                    })
                    .observeOn(SchedulerProvider.ui())
                    .subscribe(person -> {
                        EventBus.getDefault().postSticky(PersonEvent.upadatePerson(person));
                        mModel.isLoading.set(false);
                        mModel.targetPersonId = targetPersonId;
                        mModel.isDone.set(true);
                    }, t -> {
                        mModel.isLoading.set(false);
                        SnackbarHelper.showError(this, t);
                    });

            } else {
                mModel.isDone.set(true);
            }

        } else if (mModel.action == ACTION_REASSIGN_FACES) {
            mModel.isLoading.set(true);
            if (mModel.selected == null)
                throw new RuntimeException("what?");

            PersonModel.getInstance().getPerson(mModel.sourcePersonId);
            // The pair is captured on the caller thread; observeOn(io) moves the network call in
            // map onto the io scheduler.
            Single.just(Pair.create(mModel.faces, mModel.selected))
                .observeOn(SchedulerProvider.io())
                .map(p -> {
                    ImageGroupItem candidate = ConnectionManager.getInstance().assignFaces(p.first, p.second.first, p.second.second);
                    // The returned person is given the chosen name before it is cached and
                    // published.
                    candidate.setName(p.second.second);
                    PersonModel.getInstance().putPerson(candidate);
                    AlbumModel.getInstance().updatePerson(candidate);
                    return candidate;
                })
                .observeOn(SchedulerProvider.ui())
                .subscribe(candidate -> {
                    EventBus.getDefault().postSticky(PersonEvent.upadatePerson(candidate));
                    mModel.isLoading.set(false);
                    mModel.isDone.set(true);
                }, t -> {
                    mModel.isLoading.set(false);
                    SnackbarHelper.showError(this, t);
                });

        }
    }
}
