/*
 * Lets the user choose which detected faces of one person, among a given set of items, to carry
 * forward, then opens PersonActivity with the chosen face ids. A static Model holds the person,
 * the face list, the selection flags, the index of the first selected face and the listener lists.
 * Because it is static it outlives activity recreation, and the background load started in
 * onCreate writes into it. FaceAdapter reads the model directly and puts a full-width header row
 * at adapter position 0 ahead of one cell per face, so a model index is always the adapter
 * position minus 1. Model changes reach the screen only through the listeners that setup registers
 * and onDestroy clears.
 */
package com.zalvono.moments.view;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.vr.sdk.base.R;
import com.zalvono.moments.model.PersonModel;
import com.zalvono.moments.model.item.ImageGroupItem;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.network.vo.ListFaceVo;
import com.zalvono.moments.util.BiConsumer;
import com.zalvono.moments.util.Consumer;
import com.zalvono.moments.util.EventBusHelper;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SnackbarHelper;
import com.zalvono.moments.util.Utils;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public class FaceActivity extends BaseActivity {
    /**
     * Extra holding the item ids whose faces are listed; read in onCreate and passed to both the
     * model and listFaces.
     */
    public static final String KEY_ITEM_IDS = "key_item_ids";
    /**
     * Extra holding the person id; the model and the face request both use it.
     */
    public static final String KEY_PERSON_ID = "key_person_id";
    @BindView(com.zalvono.moments.R.id.progress_bar)
    ProgressBar mProgressBar;

    @BindView(com.zalvono.moments.R.id.face_recycler_view)
    RecyclerView mFaceRecyclerView;

    @BindView(com.zalvono.moments.R.id.save_button)
    Button mSaveButton;

    @BindView(R.id.back_button)
    ImageButton mBackButton;

    /**
     * Shared by every instance of this activity, so a recreated instance can pick up faces already
     * loaded, or a load still in flight, without fetching again.
     */
    private static Model mModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.zalvono.moments.R.layout.activity_face);
        ButterKnife.bind(this);

        Bundle bundle = getIntent().getExtras();
        final int personId = bundle.getInt(KEY_PERSON_ID);
        final ArrayList<Integer> itemIds = bundle.getIntegerArrayList(KEY_ITEM_IDS);
        // The model is reused only when state is being restored and one exists; a fresh launch
        // always builds a new model and discards faces from an earlier person.
        if (savedInstanceState == null || mModel == null) {
            mModel = Model.createModel(personId, itemIds);
            // defer makes listFaces run when the Single is subscribed, so it runs on the io
            // scheduler instead of eagerly on the main thread, as a bare Single.just would.
            Single.defer(() -> Single.just(ConnectionManager.getInstance().listFaces(personId, itemIds)))
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(SchedulerProvider.ui())
                    .subscribe((faceList) -> {
                        final List<Face> faces = new ArrayList<>();
                        for (final ListFaceVo.Face f : faceList) {
                            // Every loaded face starts selected, so by default all faces are
                            // chosen and the save button can be used at once.
                            faces.add(new Face(f.getId(), f.getCacheKey(), true));
                        }
                        // addFaces fires the face-added listeners that reveal the grid; isLoaded
                        // is set afterwards so that a later setup, after recreation, shows the
                        // grid at once.
                        mModel.addFaces(faces);
                        mModel.isLoaded = true;
                    }, (t) -> {
                        // Routed through the model so the error is stored and a recreated activity
                        // can still show it.
                        mModel.notifyLoadFailed(t);
                    });
        }

        setup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBusHelper.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBusHelper.unregister(this);
    }

    private void setup() {
        final FaceAdapter adapter = new FaceAdapter(this, mModel);
        mFaceRecyclerView.setAdapter(adapter);

        // Portrait gives 3 face cells per row and landscape 5.
        final int numColumn = Utils.isPortrait(this) ? 3 : 5;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, numColumn);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header at position 0 takes the whole row; every face takes one cell.
                return position == 0 ? numColumn : 1;
            }
        });
        mFaceRecyclerView.setLayoutManager(gridLayoutManager);
        // With no item animator, notifyItemChanged rebinds a cell in place with no change
        // animation.
        mFaceRecyclerView.setItemAnimator(null);

        mFaceRecyclerView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        mBackButton.setOnClickListener(view -> onBackPressed());

        // After recreation the model may already hold faces, so the grid is shown at once instead
        // of waiting for a face-added callback.
        if (mModel.isLoaded) {
            mFaceRecyclerView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);

            setButtonsEnabled(true);
        } else {
            mFaceRecyclerView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);

            setButtonsEnabled(false);
        }

        // Covers a failure recorded before this instance registered its listener, such as one that
        // happened before a rotation.
        if (mModel.loadError != null) {
            mProgressBar.setVisibility(View.GONE);
            SnackbarHelper.showError(this, mModel.loadError);
        }
        mModel.addOnLoadFailedListener((t) -> {
            mProgressBar.setVisibility(View.GONE);
            SnackbarHelper.showError(this, t);
        });

        mSaveButton.setOnClickListener(view -> tryStartingPersonActivity());

        // Adds 1 for the header row. The save button stays enabled while at least one face is
        // selected; unchecking the last selected face yields an empty id list and disables it.
        mModel.addOnCheckedChangeListener((position, isChecked) -> {
            adapter.notifyItemChanged(position + 1);
            setButtonsEnabled(!getSelectedFaceIds().isEmpty());
        });
        // Shifted past the header: adding 4 faces to an empty model gives positionStart 0, so
        // adapter rows 1 to 4 are inserted.
        mModel.addOnFaceAddedListener((positionStart, itemCount) -> {
            final int adapterPositionStart = positionStart + 1;
            adapter.notifyItemRangeInserted(adapterPositionStart, itemCount);

            mFaceRecyclerView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);

            setButtonsEnabled(true);
        });
        // The header cover shows the first selected face, so only row 0 is rebound when that index
        // moves.
        mModel.addOnFirstSelectedIndexChangeListener((index) -> {
            adapter.notifyItemChanged(0);
        });
    }

    /**
     * A disabled button is also dimmed to 0.8 alpha.
     */
    private void setButtonsEnabled(boolean isEnabled) {
        if (isEnabled) {
            mSaveButton.setEnabled(true);
            mSaveButton.setAlpha(1f);
        } else {
            mSaveButton.setEnabled(false);
            mSaveButton.setAlpha(0.8f);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static model outlives this activity, so its listeners, which capture this activity
        // and its adapter, are dropped here; the next instance's setup registers fresh ones.
        mModel.clearListeners();
    }

    /**
     * Does nothing while no face is selected; both the save button and the header views call it.
     */
    public void tryStartingPersonActivity() {
        final ArrayList<Integer> faceIds = getSelectedFaceIds();
        if (!faceIds.isEmpty()) {
            startActivity(PersonActivity.getIntent(FaceActivity.this, faceIds, mModel.person.id, 2));
        }
    }

    /**
     * Ids come back in face-list order.
     */
    private ArrayList<Integer> getSelectedFaceIds() {
        final ArrayList<Integer> ret = new ArrayList<>();
        for (Face f : mModel.faces) {
            if (f.isSelected) {
                ret.add(f.id);
            }
        }
        return ret;
    }

    /**
     * Screen state kept independent of any one activity instance. Each listener list is called
     * synchronously, on the caller's thread, in the order the listeners were added.
     */
    static class Model {
        Person person;
        List<Integer> itemIds;
        boolean isLoaded;
        ArrayList<Face> faces;
        /**
         * Index into faces of the lowest selected face, or -1 when none is known.
         */
        int firstSelectedIndex;

        List<BiConsumer<Integer, Boolean>> onCheckedChangeListeners = new ArrayList<>();
        List<BiConsumer<Integer, Integer>> onFaceAddedListeners = new ArrayList<>();
        List<Consumer<Integer>> onFirstSelectedIndexChangeListener = new ArrayList<>();
        /**
         * Last load failure, kept so a later setup can show it; it is never reset.
         */
        Throwable loadError;
        List<Consumer<Throwable>> onLoadFailedListeners = new ArrayList<>();

        private Model() {

        }

        /**
         * The person name is null whenever PersonModel has no entry for the id.
         */
        public static Model createModel(int personId, List<Integer> itemIds) {
            final Model model = new Model();
            // PersonModel is empty again after the process was recreated; only the id is needed then.
            final ImageGroupItem item = PersonModel.getInstance().getPerson(personId);
            model.person = new Person(personId, item == null ? null : item.getDisplayName());
            model.itemIds = itemIds;
            model.faces = new ArrayList<>();
            model.firstSelectedIndex = -1; // no item is selected at this moment
            return model;
        }

        /**
         * Flips one face and keeps firstSelectedIndex on the lowest selected index. With faces 0,
         * 2 and 4 selected and first at 0: unchecking 0 scans from 1 and finds 2; checking 1 then
         * moves first to 1; unchecking 4 leaves it unchanged.
         */
        public void toggleChecked(int index) {
            final boolean isChecked = !faces.get(index).isSelected;
            faces.get(index).isSelected = isChecked;

            for (BiConsumer<Integer, Boolean> listener : onCheckedChangeListeners) {
                listener.accept(index, isChecked);
            }

            int newIndex = firstSelectedIndex;
            if (isChecked) {
                // A newly checked face becomes first if none was recorded or it lies before the
                // current first.
                if (newIndex > index || newIndex < 0) {
                    newIndex = index;
                }
            } else {
                if (index == firstSelectedIndex) {
                    newIndex = -1;
                    // Only the removed first face forces a rescan, and nothing before it was
                    // selected, so the scan starts just after it; -1 remains if none is left.
                    for (int i = index + 1; i < faces.size(); ++i) {
                        if (faces.get(i).isSelected) {
                            newIndex = i;
                            break;
                        }
                    }
                }
            }

            // First-selected listeners fire only when the index actually moves.
            if (newIndex != firstSelectedIndex) {
                firstSelectedIndex = newIndex;
                for (Consumer<Integer> listener : onFirstSelectedIndexChangeListener) {
                    listener.accept(newIndex);
                }
            }
        }

        /**
         * Appends a batch and reports it as a range. With 3 faces already present and 2 added, the
         * listeners get (3, 2).
         */
        public void addFaces(List<Face> newFaces) {
            final int positionStart = faces.size();
            faces.addAll(newFaces);

            for (BiConsumer<Integer, Integer> listener : onFaceAddedListeners) {
                listener.accept(positionStart, newFaces.size());
            }

            // Decided by the new batch alone: a non-empty batch resets the first index to 0 and an
            // empty one to -1. Unlike toggleChecked, the listeners are called even when the value
            // is unchanged.
            if (newFaces.isEmpty()) {
                firstSelectedIndex = -1;
            } else {
                firstSelectedIndex = 0;
            }
            for (Consumer<Integer> listener : onFirstSelectedIndexChangeListener) {
                listener.accept(firstSelectedIndex);
            }
        }

        public void addOnCheckedChangeListener(BiConsumer<Integer, Boolean> lis) {
            onCheckedChangeListeners.add(lis);
        }

        public void addOnFaceAddedListener(BiConsumer<Integer, Integer> lis) {
            onFaceAddedListeners.add(lis);
        }

        public void addOnFirstSelectedIndexChangeListener(Consumer<Integer> lis) {
            onFirstSelectedIndexChangeListener.add(lis);
        }

        public void addOnLoadFailedListener(Consumer<Throwable> lis) {
            onLoadFailedListeners.add(lis);
        }

        /**
         * The error is stored before listeners run, so one registered later can still read
         * loadError.
         */
        public void notifyLoadFailed(Throwable t) {
            loadError = t;
            for (Consumer<Throwable> listener : onLoadFailedListeners) {
                listener.accept(t);
            }
        }

        public void clearListeners() {
            onCheckedChangeListeners.clear();
            onFaceAddedListeners.clear();
            onFirstSelectedIndexChangeListener.clear();
            onLoadFailedListeners.clear();
        }
    }

    /**
     * One face cell: server id, the cache key used when building its thumbnail URL, and whether it
     * is selected.
     */
    static class Face {
        int id;
        String cacheKey;
        boolean isSelected;

        /**
         * A face built this way has no cache key and starts selected.
         */
        public Face(int id) {
            this(id, null, true);
        }

        public Face(int id, String cacheKey, boolean isSelected) {
            this.id = id;
            this.cacheKey = cacheKey;
            this.isSelected = isSelected;
        }
    }

    static class Person {
        int id;
        String name;

        public Person(int id, String n) {
            this.id = id;
            this.name = n;
        }
    }

    /**
     * Row 0 is the header, with the person cover and name; row n shows mModel.faces[n - 1].
     */
    static class FaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public static final int TYPE_HEADER = 1;
        public static final int TYPE_NORMAL = 0;

        private FaceActivity mActivity;
        private Model mModel;

        public FaceAdapter(FaceActivity activity, Model model) {
            mActivity = activity;
            mModel = model;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            switch (viewType) {
                case TYPE_NORMAL: {
                    View v = mActivity.getLayoutInflater().inflate(com.zalvono.moments.R.layout.item_face, parent, false);
                    holder = new FaceViewHolder(v);
                    break;
                }
                case TYPE_HEADER: {
                    View v = mActivity.getLayoutInflater().inflate(com.zalvono.moments.R.layout.item_face_header, parent, false);
                    holder = new FaceHeaderViewHolder(v);
                    break;
                }
                default:
                    // getItemViewType only returns the two types above, so this is reached only on
                    // an unknown view type.
                    throw new RuntimeException();
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final int itemViewType = holder.getItemViewType();
            switch (itemViewType) {
                case TYPE_NORMAL: {
                    final FaceViewHolder viewHolder = (FaceViewHolder) holder;
                    // The header takes adapter row 0, hence the -1.
                    final Face face = mModel.faces.get(position - 1);
                    final String url = ConnectionManager.getInstance().composeThumbUrl(face.id, "face", face.cacheKey, 3, true, null);
                    viewHolder.faceView.setImageURI(url);
                    // The model index is captured at bind time; faces are only ever appended, so
                    // the indexes of earlier cells never shift.
                    viewHolder.itemView.setOnClickListener((view) -> {
                        mModel.toggleChecked(position - 1);
                    });

                    // The check mark and the overlay both follow the selection flag, and
                    // notifyItemChanged from the checked listener rebinds the cell after each
                    // toggle.
                    viewHolder.check.setVisibility(face.isSelected ? View.VISIBLE : View.GONE);
                    viewHolder.glass.setVisibility(face.isSelected ? View.VISIBLE : View.GONE);
                    break;
                }
                case TYPE_HEADER: {
                    FaceHeaderViewHolder viewHolder = (FaceHeaderViewHolder) holder;
                    final int index = mModel.firstSelectedIndex;
                    // With nothing selected the cover falls back to a bundled drawable, loaded by
                    // its resource URI.
                    if (index >= 0) {
                        final Face firstSelecteFace = mModel.faces.get(index);
                        final String url = ConnectionManager.getInstance().composeThumbUrl(firstSelecteFace.id, "face", firstSelecteFace.cacheKey, 3, true, null);
                        viewHolder.mCover.setImageURI(url);
                    } else {
                        Uri uri = ImageRequestBuilder
                                .newBuilderWithResourceId(com.zalvono.moments.R.drawable.default_people_l)
                                .build().getSourceUri();
                        viewHolder.mCover.setImageURI(uri);
                    }

                    // The name, cover and more button all do the same thing as the save button.
                    View.OnClickListener listener = (v) -> {
                        mActivity.tryStartingPersonActivity();
                    };
                    View[] views = new View[] {viewHolder.mPersonName, viewHolder.mCover, viewHolder.mMoreButton};
                    for (View v : views) {
                        v.setOnClickListener(listener);
                    }
                    break;
                }
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the header, so an empty model still shows the header.
            return mModel.faces.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            } else {
                return TYPE_NORMAL;
            }
        }
    }

    static class FaceViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView faceView;
        ImageView check;
        View glass;

        public FaceViewHolder(View itemView) {
            super(itemView);
            faceView = itemView.findViewById(com.zalvono.moments.R.id.face_view);
            check = itemView.findViewById(com.zalvono.moments.R.id.check);
            glass = itemView.findViewById(com.zalvono.moments.R.id.glass);
        }
    }

    static class FaceHeaderViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView mCover;
        TextView mPersonName;
        View mMoreButton;

        public FaceHeaderViewHolder(View itemView) {
            super(itemView);
            mCover = itemView.findViewById(com.zalvono.moments.R.id.person_cover);
            mPersonName = itemView.findViewById(com.zalvono.moments.R.id.person_name);
            mMoreButton = itemView.findViewById(com.zalvono.moments.R.id.more_button);
        }
    }
}
