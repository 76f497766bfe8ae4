/*
 * Lets the user edit the tags of a set of items whose ids arrive in the intent: it loads their
 * tags in the background, shows them in a filterable RecyclerView with a search row on top, and
 * sends the pending edits to the server on save. A static Model holds observable properties for
 * the loaded tags, keyword, pending changes, search focus and selection, and loading state. The
 * activity, the adapter and the search box watcher all read and write these properties, and the
 * views subscribe to them in setupOutputs and onCreateViewHolder. Keyword changes and newly
 * created tags rebuild the visible list with createVisibleItems, while checkbox toggles only patch
 * the current rows with updateVisibleItems; both paths pass the old and new lists to DiffUtil.
 * Pending edits are kept in one map keyed by tag name, so only the latest edit for each name is
 * sent.
 */
package com.zalvono.moments.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvono.moments.R;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.util.EventBusHelper;
import com.zalvono.moments.util.ObservableEditText;
import com.zalvono.moments.util.ObservableProperty;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SnackbarHelper;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagActivity extends BaseActivity {
    public static final String TAG = TagActivity.class.getName();
    /**
     * On a fresh start, onCreate reads an Integer ArrayList under this key from the intent extras;
     * those ids are both fetched and later sent back with the update.
     */
    public static final String EXTRA_ITEM_IDS = "extra_item_ids";

    private TagAdapter mAdapter;
    /**
     * Holds the subscriptions made in setupOutputs and the ones the adapter adds when it creates
     * the search row; all are disposed together in onDestroy.
     */
    private CompositeDisposable mDisposable = new CompositeDisposable();

    @BindView(R.id.recycler_view) RecyclerView mTagRecyclerView;
    @BindView(R.id.save_button) Button mSaveButton;
    @BindView(R.id.progress_bar) ProgressBar progressBar;
    @BindView(R.id.glass) View glass;

    /**
     * Static, so it outlives one activity instance; after a recreation onCreate keeps it and its
     * loaded tags. The adapter, the watcher and every helper below read this same field.
     */
    private static Model mModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);
        ButterKnife.bind(this);

        // The tags are fetched on a fresh start, or when the static model was lost with the
        // process. After recreation the existing static model and its loaded tags are reused as
        // they are.
        if (savedInstanceState == null || mModel == null) {
            final ArrayList<Integer> itemIdList = getIntent().getExtras().getIntegerArrayList(EXTRA_ITEM_IDS);
            mModel = new Model();
            mModel.mItemIds = itemIdList;
            // Marks the screen busy; only the success or error handler below clears it again.
            mModel.isLoading.set(true);
            // defer makes getTags run when the chain is subscribed, which is on the io scheduler
            // rather than on the UI thread that builds the chain; results come back on the UI
            // scheduler.
            Single.defer(() -> Single.just(ConnectionManager.getInstance().getTags(itemIdList)))
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(SchedulerProvider.ui())
                    .subscribe((tags) -> {
                        // The loaded map replaces the empty one from the Model constructor. The
                        // keyword assignments that follow are what feed the keyword subscription
                        // in setupOutputs, which then builds the visible list from these tags.
                        mModel.mTags.set(tags);
                        mModel.isLoading.set(false);
                        mModel.mKeyword.set("");
                        mModel.mKeyword.set("");
                    }, (t) -> {
                        mModel.isLoading.set(false);
                        SnackbarHelper.showError(this, t);
                    });
        }

        // Built after mModel is assigned, because the adapter constructor hands the static model
        // to its SearchBoxWatcher.
        mAdapter = new TagAdapter(this);
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        mTagRecyclerView.setAdapter(mAdapter);
        mTagRecyclerView.setLayoutManager(manager);
        mTagRecyclerView.setItemAnimator(null);

        // Sends the item ids with every pending Tag; created tags carry id -1. On success the
        // screen is left through onBackPressed, and on error it stays open with the pending edits
        // intact.
        mSaveButton.setOnClickListener((view) -> {
            mModel.isLoading.set(true);
            Single.defer(() -> Single.just(ConnectionManager.getInstance().updateTags(
                    mModel.mItemIds,
                    mModel.mChangedTags.get().first.values()
            )))
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(SchedulerProvider.ui())
                    .subscribe((success) -> {
                        mModel.isLoading.set(false);
                        onBackPressed();
                    }, (t) -> {
                        mModel.isLoading.set(false);
                        SnackbarHelper.showError(this, t);
                    });
        });

        setupToolbar();
        setupOutputs();
    }

    private void setupOutputs() {
        // One loading flag drives the save button, the progress bar, the glass overlay and the
        // list alpha; moving focus to the list while busy takes it away from the search box.
        mDisposable.add(mModel.isLoading.getDistinctObservable().subscribe(isLoading -> {
            updateSaveButton(isLoading, !mModel.mChangedTags.get().first.isEmpty());
            progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            glass.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            if (isLoading) {
                mTagRecyclerView.requestFocus();
            }
            mTagRecyclerView.setAlpha(isLoading ? 0.5f : 1.0f);
        }));
        // skip(1) drops the first value this observable emits, so only later keyword changes
        // rebuild the list.
        mDisposable.add(mModel.mKeyword.getObservable().skip(1).subscribe(keyword -> {
            updateRecyclerView();
        }, t -> {
            Log.e(TAG, "what?", t);
        }));
        // ACTION_MODIFY (0), which comes from checkbox toggles, only patches the rows already
        // shown, so the filter and scroll position stay put. Any other action, ACTION_ADD from
        // createTag, rebuilds the list and scrolls to the top.
        mDisposable.add(mModel.mChangedTags.getObservable().subscribe(pair -> {
            final Map<String, Tag> changedTags = pair.first;
            final int action = pair.second;
            updateSaveButton(mModel.isLoading.get(), !changedTags.isEmpty());

            if (action == 0) {
                final List<Item> oldVisibleItems = mModel.mVisibleItems;
                mModel.mVisibleItems = updateVisibleItems(
                        mModel.mVisibleItems,
                        mModel.mTags.get(),
                        changedTags
                );
                dispatchUpdates(
                        oldVisibleItems,
                        mModel.mVisibleItems,
                        mAdapter
                );
            } else {
                updateRecyclerView();
            }
        }, t -> {
            Log.e(TAG, "what?", t);
        }));
    }

    /**
     * Example: not loading with one pending change gives enabled at alpha 1.0; loading, or an
     * empty change map, gives disabled at alpha 0.5.
     */
    private void updateSaveButton(boolean isLoading, boolean hasChanges) {
        boolean isToEnable = !isLoading && hasChanges;
        mSaveButton.setEnabled(isToEnable);
        mSaveButton.setAlpha(isToEnable ? 1.0f : 0.5f);
    }

    /**
     * Immutable tag value. The scope constants also set the sort order: compareTo puts lower scope
     * first, so tags on all items come before partial ones, which come before unassigned ones.
     */
    public static class Tag implements Comparable<Tag> {
        public static final int SCOPE_ALL     = 0;
        public static final int SCOPE_PARTIAL = 1;
        public static final int SCOPE_NONE    = 2;

        private final int id;
        private final String name;
        private final int scope;
        /**
         * Shared counter behind the constructors that take no id; each such construction takes the
         * next value.
         */
        private static int uid = 0;

        public Tag(String name) {
            this(name, SCOPE_NONE);
        }

        public Tag(String name, int scope) {
            this(uid++, name, scope);
        }

        /**
         * createTag passes -1 here, and findNewTags counts any negative id as a tag that does not
         * exist yet.
         */
        public Tag(int id, String name, int scope) {
            this.id = id;
            this.name = name;
            this.scope = scope;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getScope() {
            return scope;
        }

        /**
         * Example: (ALL, "zoo") sorts before (NONE, "art") because 0 - 2 is negative; when scopes
         * are equal, names compare lexicographically and case-sensitively.
         */
        @Override
        public int compareTo(Tag that) {
            final int diff = this.scope - that.scope;
            if (diff != 0) {
                return diff;
            } else {
                return this.getName().compareTo(that.getName());
            }
        }

        /**
         * Scope takes part in equality, so the same tag with a toggled scope is unequal. The
         * toggle handler uses this to tell whether an edit differs from the loaded tag.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Tag tag = (Tag) o;

            if (id != tag.id) return false;
            if (scope != tag.scope) return false;
            return name != null ? name.equals(tag.name) : tag.name == null;
        }

        @Override
        public int hashCode() {
            int result = id;
            result = 31 * result + (name != null ? name.hashCode() : 0);
            result = 31 * result + scope;
            return result;
        }

        @Override
        public String toString() {
            return String.format("[%d; %s; %d]", id, name, scope);
        }
    }

    /**
     * One row of the list. The type constants double as the adapter view types, and
     * createVisibleItems sorts by them, so the search row comes before the tag rows.
     */
    static class Item {
        public static final int TYPE_SEARCH = 0;
        public static final int TYPE_TAG    = 1;
        public static final int TYPE_CREATE = 2;
        private int type;
        private Tag tag;
        private String keyword;

        private Item() { }

        public static Item createTagItem(Tag tag) {
            final Item item = new Item();
            item.type = TYPE_TAG;
            item.tag = tag;
            return item;
        }

        public static Item createCreateItem(String keyword) {
            final Item item = new Item();
            item.keyword = keyword;
            item.type = TYPE_CREATE;
            return item;
        }

        public static Item createSearchItem() {
            final Item item = new Item();
            item.type = TYPE_SEARCH;
            return item;
        }

        /**
         * Shallow copy; the new item shares the same Tag instance.
         */
        public static Item create(Item that) {
            final Item item = new Item();
            item.type = that.type;
            item.tag = that.tag;
            item.keyword = that.keyword;
            return item;
        }

        public int getType() {
            return type;
        }

        public Tag getTag() {
            return tag;
        }

        public String getKeyword() {
            return keyword;
        }

        /**
         * Compared by DiffUtil's areContentsTheSame, so any change of type, tag scope or name, or
         * keyword makes a row rebind.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Item item = (Item) o;

            if (type != item.type) return false;
            if (tag != null ? !tag.equals(item.tag) : item.tag != null) return false;
            return keyword != null ? keyword.equals(item.keyword) : item.keyword == null;
        }

        @Override
        public int hashCode() {
            int result = type;
            result = 31 * result + (tag != null ? tag.hashCode() : 0);
            result = 31 * result + (keyword != null ? keyword.hashCode() : 0);
            return result;
        }
    }

    /**
     * Pushes typed text into the model keyword. The adapter turns the watcher off while it sets
     * the text itself, so that text is not written back as if the user had typed it.
     */
    static class SearchBoxWatcher implements TextWatcher {
        private Model mModel;
        private boolean mIsEnabled = true;
        public SearchBoxWatcher(Model model) {
            mModel = model;
        }
        public void setEnabled(boolean e) {
            mIsEnabled = e;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            if (mIsEnabled) {
                final String keyword = s.toString();
                mModel.mKeyword.set(keyword);
            }
        }
    }

    // Reports a click only when the finger is lifted within the touch slop of where it went down.
    static class ClickTouchListener implements View.OnTouchListener {
        /**
         * Coordinates of the last ACTION_DOWN, measured against on ACTION_UP.
         */
        private float x;
        private float y;
        private View.OnClickListener clickListener;

        public ClickTouchListener(View.OnClickListener listener) {
            clickListener = listener;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    x = event.getX();
                    y = event.getY();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // The platform touch slop in pixels, scaled for the screen density.
                    final float threshold = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();

                    final float upX = event.getX();
                    final float upY = event.getY();
                    float dx = upX - x;
                    float dy = upY - y;
                    // Squared distance compared with the squared slop, which avoids a square root.
                    // Example: with a slop of 8, a move of dx 3 and dy 4 gives 25, which is at
                    // most 64, so it counts as a click.
                    float dist2 = dx * dx + dy * dy;

                    if (dist2 <= threshold * threshold) {
                        clickListener.onClick(v);
                    }
                    break;
                }
            }
            // Every event is consumed, so the view's own touch handling never runs and the
            // checkbox does not toggle itself; its state changes only through the model.
            return true;
        }
    }

    static class TagViewHolder extends RecyclerView.ViewHolder {
        /**
         * Cleared around the programmatic setChecked in onBindViewHolder and restored afterwards.
         */
        public boolean isListenerEnabled = true;
        public TextView textView;
        public CheckBox checkBox;

        public TagViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text_view);
            checkBox = itemView.findViewById(R.id.check_box);
        }
    }

    static class CreateViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public CreateViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text_view);
        }
    }

    static class SearchViewHolder extends RecyclerView.ViewHolder {
        public ObservableEditText searchBox;
        public Button clearButton;

        public SearchViewHolder(View itemView) {
            super(itemView);

            searchBox = itemView.findViewById(R.id.search_box);
            clearButton = itemView.findViewById(R.id.clear_button);
        }
    }

    /**
     * Keeps a reference only to the most recently created search row, which setKeyword and the
     * model subscriptions act on.
     */
    static class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private SearchViewHolder mSearchViewHolder;
        private TagActivity mActivity;
        private SearchBoxWatcher mTextWatcher;

        public TagAdapter(TagActivity activity) {
            mActivity = activity;
            mTextWatcher = new SearchBoxWatcher(mModel);
        }

        /**
         * Updates the search box only when its text differs, with the watcher off, so a keyword
         * coming from the model does not come back as a second keyword change.
         */
        public void setKeyword(String keyword) {
            if (mSearchViewHolder != null && !mSearchViewHolder.searchBox.getText().toString().equals(keyword)) {
                mTextWatcher.setEnabled(false);
                mSearchViewHolder.searchBox.setText(keyword);
                mTextWatcher.setEnabled(true);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = mActivity.getLayoutInflater();
            if (viewType == Item.TYPE_TAG) {
                final View view = inflater.inflate(R.layout.item_tag, parent, false);
                return new TagViewHolder(view);
            } else if (viewType == Item.TYPE_CREATE) {
                final View view = inflater.inflate(R.layout.item_tag_create, parent, false);
                return new CreateViewHolder(view);
            } else if (viewType == Item.TYPE_SEARCH) {
                final View view = inflater.inflate(R.layout.item_tag_search, parent, false);
                mSearchViewHolder = new SearchViewHolder(view);

                // Removing first keeps the watcher attached at most once to this box.
                mSearchViewHolder.searchBox.removeTextChangedListener(mTextWatcher);
                mSearchViewHolder.searchBox.addTextChangedListener(mTextWatcher);

                // Each creation of a search row adds these subscriptions to the activity's
                // disposable; they stay alive until onDestroy.
                mActivity.mDisposable.add(mModel.mKeyword.getDistinctObservable().subscribe(keyword -> {
                    // A drawable id of 0 means no drawable, so the clear icon shows only while a
                    // keyword is present.
                    int rightDrawableId = keyword.isEmpty() ? 0 : R.drawable.bt_input_clear;
                    mSearchViewHolder.searchBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nav_search_w, 0, rightDrawableId, 0);
                    // Setting identical text would move the cursor and fire the watcher again, so
                    // the text is replaced only when it differs.
                    if (!mSearchViewHolder.searchBox.getText().toString().equals(keyword))
                        mSearchViewHolder.searchBox.setText(keyword);
                }));
                // Focus is kept two-way with mFilterHasFocus; the hasFocus checks stop a request
                // from echoing back through the box's own focus observable.
                mActivity.mDisposable.add(mModel.mFilterHasFocus.getDistinctObservable().subscribe(hasFocus -> {
                    if (hasFocus) {
                        if (!mSearchViewHolder.searchBox.hasFocus())
                            mSearchViewHolder.searchBox.requestFocus();
                    } else {
                        if (mSearchViewHolder.searchBox.hasFocus())
                            mSearchViewHolder.searchBox.clearFocus();
                    }
                }));
                // The selection is a (start, end) pair, applied only when the box differs from it.
                mActivity.mDisposable.add(mModel.mFilterSelection.getDistinctObservable().subscribe(selection -> {
                    if (mSearchViewHolder.searchBox.getSelectionStart() != selection.first || mSearchViewHolder.searchBox.getSelectionEnd() != selection.second) {
                        mSearchViewHolder.searchBox.setSelection(selection.first, selection.second);
                    }
                }));

                mSearchViewHolder.clearButton.setOnClickListener((view_) -> mModel.mKeyword.set(""));
                // The other direction of the bindings: the box's focus and selection are written
                // into the model, which keeps them for the next time the search row is built.
                mActivity.mDisposable.add(mSearchViewHolder.searchBox.hasFocus.getDistinctObservable().subscribe(hasFocus -> mModel.mFilterHasFocus.set(hasFocus)));
                mActivity.mDisposable.add(mSearchViewHolder.searchBox.selection.getDistinctObservable().subscribe(selection -> mModel.mFilterSelection.set(selection)));
                return mSearchViewHolder;
            } else {
                throw new RuntimeException("what?");
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            // The position indexes mVisibleItems, which has to be the list that DiffUtil last
            // dispatched to this adapter.
            final Item item = mModel.mVisibleItems.get(position);

            if (vh.getItemViewType() == Item.TYPE_TAG) {
                final Tag tag = item.getTag();
                int scope = tag.getScope();
                final TagViewHolder holder = (TagViewHolder) vh;
                holder.textView.setText(tag.getName());

                // Both ALL and PARTIAL show as checked, and PARTIAL is dimmed to alpha 0.5 to tell
                // them apart.
                boolean isListenerEnabled = holder.isListenerEnabled;
                holder.isListenerEnabled = false;
                holder.checkBox.setChecked(scope == Tag.SCOPE_ALL || scope == Tag.SCOPE_PARTIAL);
                holder.isListenerEnabled = isListenerEnabled;

                if (scope == Tag.SCOPE_PARTIAL) {
                    holder.checkBox.setAlpha(0.5f);
                } else {
                    holder.checkBox.setAlpha(1.0f);
                }
                // The checkbox does not handle clicks itself; toggling goes through the
                // ClickTouchListener below.
                holder.checkBox.setClickable(false);

                // Toggle rule: ALL becomes NONE, while PARTIAL or NONE becomes ALL. The id and
                // name are kept, so DiffUtil still matches the row.
                View.OnTouchListener listener = new ClickTouchListener((view) -> {
                    final Tag newTag;
                    if (tag.getScope() == Tag.SCOPE_ALL) {
                        newTag = new Tag(tag.id, tag.name, Tag.SCOPE_NONE);
                    } else {
                        newTag = new Tag(tag.id, tag.name, Tag.SCOPE_ALL);
                    }

                    // The model's map is changed in place. Any earlier edit of the name is
                    // dropped, and the new tag is stored only if it differs from the loaded one.
                    // Example: loaded "work" is ALL; a toggle stores NONE, and a second toggle
                    // gives ALL again, which equals the loaded tag, so the entry is removed.
                    final Map<String, Tag> newChangedTags = mModel.mChangedTags.get().first; {
                        if (newChangedTags.containsKey(newTag.getName())) {
                            newChangedTags.remove(newTag.getName());
                        }
                        final Map<String, Tag> currentTags = mModel.mTags.get();
                        if (!currentTags.containsKey(newTag.getName()) || !currentTags.get(newTag.getName()).equals(newTag)) {
                            newChangedTags.put(newTag.getName(), newTag);
                        }
                    }
                    // Setting the property again, with the same map, is what notifies setupOutputs
                    // to patch the rows and refresh the save button.
                    mModel.mChangedTags.set(Pair.create(newChangedTags, Model.ACTION_MODIFY));
                });
                holder.checkBox.setOnTouchListener(listener);

            } else if (vh.getItemViewType() == Item.TYPE_CREATE) {
                final CreateViewHolder holder = (CreateViewHolder) vh;

                // The keyword is wrapped in quotes and put in place of the "{0}" placeholder in
                // the create_tag string.
                final String keyword = String.format("\"%s\"", item.getKeyword());
                String text = mActivity.getString(R.string.create_tag).replace("{0}", keyword);
                holder.textView.setText(text);

                holder.textView.setOnClickListener(view -> {
                    mModel.createTag();
                });
            } else if (vh.getItemViewType() == Item.TYPE_SEARCH) {
                // Nothing is bound here; the search row gets its state from the subscriptions made
                // in onCreateViewHolder.
                return;
            } else {
                throw new RuntimeException("what?");
            }
        }

        @Override
        public int getItemCount() {
            return mModel.mVisibleItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            return mModel.mVisibleItems.get(position).getType();
        }
    }

    /**
     * Shared state for the screen; the view layer reacts to its properties instead of being
     * updated directly.
     */
    static class Model {
        public static final int ACTION_MODIFY = 0;
        public static final int ACTION_ADD = 1;
        public ObservableProperty<Map<String, Tag>> mTags;
        public ObservableProperty<String> mKeyword;
        public ObservableProperty<Boolean> mFilterHasFocus;
        public ObservableProperty<Pair<Integer, Integer>> mFilterSelection;
        /**
         * A pair of pending edits keyed by tag name and the action that produced them
         * (ACTION_MODIFY or ACTION_ADD). The map instance is shared and changed in place.
         */
        public ObservableProperty<Pair<Map<String, Tag>, Integer>> mChangedTags;
        /**
         * Compared by reference in the sort in createVisibleItems, so the most recently created
         * tag is pinned first among the tag rows.
         */
        public Tag lastNewTag;
        public ObservableProperty<Boolean> isLoading;
        public List<Item> mVisibleItems;
        public List<Integer> mItemIds;

        public Model() {
            final Map<String, Tag> tags = new HashMap<>();
            mTags = new ObservableProperty<>(tags);

            mKeyword = new ObservableProperty<>("");
            mFilterHasFocus = new ObservableProperty<>(false);
            mFilterSelection = new ObservableProperty<>(Pair.create(0, 0));

            final Map<String, Tag> changedTags = new HashMap<>();
            // Starts as ACTION_MODIFY (0) with no pending edits.
            mChangedTags = new ObservableProperty<>(Pair.create(changedTags, 0));
            lastNewTag = null;

            isLoading = new ObservableProperty<>(false);

            mVisibleItems = new ArrayList<>();
        }

        /**
         * Creates a tag named by the current keyword, with id -1 and scope ALL, replacing any
         * pending edit of that name. ACTION_ADD rebuilds the list first; clearing the keyword then
         * rebuilds it through the keyword subscription, showing all tags with the new one pinned
         * first.
         */
        public void createTag() {
            final Tag tag = new Tag(-1, mKeyword.get(), Tag.SCOPE_ALL);
            final Map<String, Tag> newChangedTags = mChangedTags.get().first; {
                if (newChangedTags.containsKey(tag.getName())) {
                    newChangedTags.remove(tag.getName());
                }
                newChangedTags.put(tag.getName(), tag);
                lastNewTag = tag;
            }
            mChangedTags.set(Pair.create(newChangedTags, ACTION_ADD));
            mKeyword.set("");
        }
    }

    /**
     * Syncs the search box text, rebuilds the rows from the model, animates the difference through
     * DiffUtil and jumps back to the top.
     */
    private void updateRecyclerView() {
        mAdapter.setKeyword(mModel.mKeyword.get());

        final List<Item> oldVisibleItems = mModel.mVisibleItems;
        mModel.mVisibleItems = createVisibleItems(mModel);
        dispatchUpdates(
                oldVisibleItems,
                mModel.mVisibleItems,
                mAdapter
        );
        mTagRecyclerView.scrollToPosition(0);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The cancel icon replaces the up arrow; onSupportNavigateUp sends it to onBackPressed, as
        // the save path does.
        actionBar.setHomeAsUpIndicator(R.drawable.toolbar_cancel);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, matching the unregister in onPause.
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
        // Also disposes the subscriptions the adapter added for the search row.
        mDisposable.dispose();
    }

    /**
     * A negative id marks a tag created on this screen that the server has not assigned an id to
     * yet.
     */
    private static Map<String, Tag> findNewTags(Map<String, Tag> tags) {
        final Map<String, Tag> newTags = new HashMap<>();
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            if (entry.getValue().getId() < 0) {
                newTags.put(entry.getKey(), entry.getValue());
            }
        }
        return newTags;
    }

    /**
     * Keeps the same rows in the same order and only swaps the Tag of tag rows: a pending edit
     * wins, otherwise the loaded tag is used. No rows are added or removed, so a toggle never
     * reorders the list.
     */
    private static List<Item> updateVisibleItems(List<Item> backups, Map<String, Tag> tags, Map<String, Tag> changedTags) {
        final List<Item> newVisibleItems = new ArrayList<>();
        for (Item item: backups) {
            if (item.getType() == Item.TYPE_TAG) {
                final String name = item.getTag().getName();
                if (changedTags.containsKey(name)) {
                    newVisibleItems.add(Item.createTagItem(changedTags.get(name)));
                } else if (tags.containsKey(name) && !tags.get(name).equals(item)) {
                    newVisibleItems.add(Item.createTagItem(tags.get(name)));
                } else {
                    newVisibleItems.add(item);
                }
            } else {
                newVisibleItems.add(item);
            }
        }
        return newVisibleItems;
    }
    /**
     * Builds the search row, then the loaded tags whose names start with the keyword (all of them
     * when it is empty), each replaced by its pending edit if there is one, then pending tags with
     * no loaded counterpart. Example: with "work" and "workout" loaded, "wor" lists both plus a
     * create row, while "work" lists both and no create row.
     */
    private static List<Item> createVisibleItems(Model cache) {
        final String keyword = cache.mKeyword.get();

        List<Item> items = new ArrayList<>();
        {
            items.add(Item.createSearchItem());
        }

        boolean isToCreate = true;
        // A copy, so removing matched entries here leaves the model's pending map untouched.
        final Map<String, Tag> newChangedTags = new HashMap<>(); {
            newChangedTags.putAll(cache.mChangedTags.get().first);
        }
        final Map<String, Tag> tags = cache.mTags.get();
        if (TextUtils.isEmpty(keyword)) {
            for (Map.Entry<String, Tag> entry: tags.entrySet()) {
                if (newChangedTags.containsKey(entry.getKey())) {
                    items.add(Item.createTagItem(newChangedTags.get(entry.getKey())));
                    newChangedTags.remove(entry.getKey());
                } else {
                    items.add(Item.createTagItem(entry.getValue()));
                }
            }
            // An empty keyword never offers a create row.
            isToCreate = false;
        } else {
            for (Map.Entry<String, Tag> entry: tags.entrySet()) {
                if (entry.getKey().startsWith(keyword)) {
                    if (entry.getKey().length() == keyword.length()) {
                        isToCreate = false;
                    }
                    if (newChangedTags.containsKey(entry.getKey())) {
                        items.add(Item.createTagItem(newChangedTags.get(entry.getKey())));
                        newChangedTags.remove(entry.getKey());
                    } else {
                        items.add(Item.createTagItem(entry.getValue()));
                    }
                }
            }
        }
        // Loaded names were removed above, so what remains and matches the prefix are the pending
        // tags that are not loaded, such as tags created here.
        for (Map.Entry<String, Tag> entry: newChangedTags.entrySet()) {
            final Tag tag = entry.getValue();
            if (tag.getName().startsWith(keyword)) {
                if (tag.getName().length() == keyword.length()) {
                    isToCreate = false;
                }
                items.add(Item.createTagItem(entry.getValue()));
            }
        }
        // Orders by row type first, then the last created tag, then Tag.compareTo, which is scope
        // and then name. Only the search row has its own type value, so tag rows are the only ones
        // compared by tag.
        Collections.sort(items, (that, other) -> {
            final int typeDiff = that.getType() - other.getType();
            if (typeDiff != 0) {
                return typeDiff;
            } else {
                if (that.getType() == Item.TYPE_TAG) {
                    if (that.getTag() == cache.lastNewTag) {
                        return -1;
                    } else if (other.getTag() == cache.lastNewTag) {
                        return 1;
                    }
                }
                return that.getTag().compareTo(other.getTag());
            }
        });
        // Appended after sorting, so the create row is always last.
        if (isToCreate) {
            items.add(Item.createCreateItem(keyword));
        }
        return items;
    }
    /**
     * Tag rows are matched by id and other rows by type alone, then checked with Item.equals;
     * matched rows whose contents differ are rebound instead of being removed and inserted.
     */
    private static void dispatchUpdates(List<Item> oldVisibleItems, List<Item> newVisibleItems, TagAdapter adapter) {
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldVisibleItems.size();
            }

            @Override
            public int getNewListSize() {
                return newVisibleItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                Item oldItem = oldVisibleItems.get(oldItemPosition);
                Item newItem = newVisibleItems.get(newItemPosition);

                if (oldItem.getType() != newItem.getType()) {
                    return false;
                }
                else if (oldItem.getType() == Item.TYPE_TAG) {
                    return oldItem.getTag().getId() == newItem.getTag().getId();
                } else {
                    return true;
                }
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                Item oldItem = oldVisibleItems.get(oldItemPosition);
                Item newItem = newVisibleItems.get(newItemPosition);

                return oldItem.equals(newItem);
            }
        }).dispatchUpdatesTo(adapter);
    }
}
