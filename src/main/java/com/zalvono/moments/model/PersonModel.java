/*
 * Holds the app-wide collection of person groups keyed by integer id, plus a set of those stored
 * items whose name is non-empty, and offers sorting and list-filtering helpers for display.
 * getPerson, putPerson, putPersons, removePerson, existNamePersons and clearData take the lock on
 * this object, while the loadFirstData flag is read and written without it. combinePersonConfirm
 * builds a dialog with up to three avatars and an optional name field. On confirm, combinePerson
 * calls the server to name the target and merge the others into it, then updates this model and
 * AlbumModel and posts a sticky PersonEvent.
 */
package com.zalvono.moments.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zalvono.moments.App;
import com.zalvono.moments.R;
import com.zalvono.moments.model.item.ImageGroupItem;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SnackbarHelper;
import com.zalvono.moments.viewmodel.event.PersonEvent;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class PersonModel {
    private static final String LOG_TAG = "PersonModel";

    private static PersonModel instance;
    private SparseArray<ImageGroupItem> mPersonList;
    /**
     * HashSet membership goes through ImageGroupItem equals and hashCode, and removal passes the
     * instance currently stored in mPersonList for that id.
     */
    private Set<ImageGroupItem> mPersonNames;

    /**
     * Named items sort before unnamed ones, then by item count descending, then by id ascending.
     * For example, named A with 3 items, named B with 10 and unnamed C with 50 sort as B, A, C.
     * Comparing with greater-than and less-than instead of subtraction avoids int overflow.
     */
    public static Comparator<ImageGroupItem> personComparator = new Comparator<ImageGroupItem>() {
        @Override
        public int compare(ImageGroupItem o1, ImageGroupItem o2) {
            String n1 = o1.getName();
            String n2 = o2.getName();
            if (TextUtils.isEmpty(n1) && !TextUtils.isEmpty(n2)) {
                return 1;
            }

            if (!TextUtils.isEmpty(n1) && TextUtils.isEmpty(n2)) {
                return -1;
            }

            if (o1.getItemCount() > o2.getItemCount()) {
                return -1;
            }

            if (o1.getItemCount() < o2.getItemCount()) {
                return 1;
            }

            if (o1.getId() > o2.getId()) {
                return 1;
            }

            if (o1.getId() < o2.getId()) {
                return -1;
            }

            return 0;
        }
    };

    /**
     * Starts false and is reset to false by clearData.
     */
    private boolean loadFirstData;

    public static PersonModel getInstance() {
        if (instance == null) {
            synchronized (PersonModel.class) {
                if (instance == null) {
                    instance = new PersonModel();
                }
            }
        }
        return instance;
    }

    public PersonModel() {
        mPersonList = new SparseArray<ImageGroupItem>();
        mPersonNames = new HashSet<ImageGroupItem>();
        loadFirstData = false;
    }

    public boolean isLoadFirstData() {
        return loadFirstData;
    }

    public void setLoadFirstData(boolean loadFirstData) {
        this.loadFirstData = loadFirstData;
    }

    /**
     * Resetting the flag and both collections under one lock keeps another thread from seeing the
     * map emptied while the name set still holds entries.
     */
    public void clearData() {
        synchronized (this) {
            loadFirstData = false;
            mPersonList.clear();
            mPersonNames.clear();
        }
    }

    public ImageGroupItem getPerson(int id) {
        synchronized (this) {
            return mPersonList.get(id);
        }
    }

    /**
     * The instance previously stored under this id is dropped from the name set first, so a rename
     * to an empty name leaves no stale entry. When there was no previous item, the lookup returns
     * null and the removal changes nothing. The new item joins the name set only if it has a name.
     */
    public void putPerson(ImageGroupItem item) {
        synchronized (this) {
            mPersonNames.remove(mPersonList.get(item.getId()));
            mPersonList.put(item.getId(), item);
            if(!TextUtils.isEmpty(item.getName())) {
                mPersonNames.add(item);
            }
        }
    }

    public void putPersons(List<ImageGroupItem> items) {
        // The loop runs over a private copy of the caller's list.
        List<ImageGroupItem> tmpItems = new ArrayList<>();
        tmpItems.addAll(items);
        synchronized (this) {
            for(ImageGroupItem item:tmpItems) {
                mPersonList.put(item.getId(), item);
                if (!TextUtils.isEmpty(item.getName())) {
                    mPersonNames.add(item);
                }
            }
        }
    }

    /**
     * Each item is fetched before its id is removed so that the same instance can then be taken
     * out of the name set. An unknown id yields null, and removing null from the HashSet leaves it
     * unchanged.
     */
    public void removePerson(List<Integer> itemIds) {
        synchronized (this) {
            for(int id:itemIds) {
                ImageGroupItem item = mPersonList.get(id);
                mPersonList.remove(id);
                mPersonNames.remove(item);
            }
        }
    }

    /**
     * Returns a new sorted list, so callers can reorder or edit it without touching the model's
     * set.
     */
    public List<ImageGroupItem> existNamePersons() {
        synchronized (this) {
            List<ImageGroupItem> items = new ArrayList<>();
            items.addAll(mPersonNames);
            Collections.sort(items, personComparator);
            return items;
        }
    }

    /**
     * Sorts the caller's list in place and takes no lock, since no model state is read.
     */
    public void sortPeople(List<ImageGroupItem> items) {
        Collections.sort(items, personComparator);
    }

    /**
     * Removes in place every unnamed item with fewer than 5 photos and appends one placeholder
     * carrying how many were removed. For example, [named with 2, unnamed with 3, unnamed with 7,
     * unnamed with 1] keeps the first and the 7, removes two, and appends emptyMorePeopleItem(2)
     * at the end.
     */
    public static void hideMorePeople(List<ImageGroupItem> items) {
        if (items.size() <= 0) return;
        int total = 0;
        Iterator<ImageGroupItem> iterator = items.iterator();
        int countLimit = 5;
        while (iterator.hasNext()) {
            ImageGroupItem item = iterator.next();
            if (TextUtils.isEmpty(item.getName()) && item.getItemCount() < countLimit) {
                total++;
                iterator.remove();
            }
        }

        if (total > 0) {
            ImageGroupItem item = ImageGroupItem.emptyMorePeopleItem(total);
            items.add(item);
        }
    }

    /**
     * Uses the iterator's remove so that items with isShow false can be dropped during the loop
     * without a ConcurrentModificationException.
     */
    public static void hideHiddenPeople(List<ImageGroupItem> items) {
        if (items.size() <= 0) return;
        Iterator<ImageGroupItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            ImageGroupItem item = iterator.next();
            if (!item.isShow()) {
                iterator.remove();
            }
        }
    }

    /**
     * Needs getPerson to return an item for id and for the first two entries of others, since
     * their methods are called with no null check. The title counts the target plus the others, so
     * two others give 3. If others is null or empty, no dialog is shown.
     */
    public static void combinePersonConfirm(
            final Context context,
            final int id,
            final List<Integer> others,
            final boolean isCombineWithName,
            final Runnable combineCallback) {
        if (others == null || others.isEmpty()) return;
        final String title = String.format(context.getString(R.string.combine_n_people), others.size() + 1);
        ImageGroupItem person = PersonModel.getInstance().getPerson(id);
        ImageGroupItem other1 = PersonModel.getInstance().getPerson(others.get(0));
        ImageGroupItem other2 = null;
        if(others.size() > 1) {
            other2 = PersonModel.getInstance().getPerson(others.get(1));
        }

        // With isCombineWithName, a generic description is shown and the name field is visible.
        // Otherwise the description includes the target's name and the field is hidden.
        String desc = isCombineWithName ?
                context.getString(R.string.combine_people_confirm_description) :
                String.format(context.getString(R.string.combine_people_to_confirm_description), person.getName());

        final View view = View.inflate(context, R.layout.dialog_combine_person, null);
        final TextView combineDescription = (TextView) view.findViewById(R.id.combine_description);
        combineDescription.setText(desc);
        final SimpleDraweeView avatar1 = (SimpleDraweeView) view.findViewById(R.id.person_avatar1);
        final SimpleDraweeView avatar2 = (SimpleDraweeView) view.findViewById(R.id.person_avatar2);
        final View moreAvatar = view.findViewById(R.id.more_people_view);
        final SimpleDraweeView avatar3 = (SimpleDraweeView) view.findViewById(R.id.person_avatar3);
        final TextView personCount = (TextView) view.findViewById(R.id.more_person_count);
        final EditText newName = (EditText) view.findViewById(R.id.new_name);

        final String photoPath1 = person.getThumbPath(3);
        final String photoPath2 = other1.getThumbPath(3);
        final String photoPath3 = other2 == null ? null : other2.getThumbPath(3);

        // Each avatar is loaded through Fresco using the small image cache and ThumbCacheManager's
        // small-thumbnail request listener.
        final ImageRequest thumb1Request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(photoPath1))
                .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                .setRequestListener(ThumbCacheManager.getSmallThumbReqListener())
                .build();
        final DraweeController thumb1Controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(thumb1Request)
                .build();
        avatar1.setController(thumb1Controller);
        final ImageRequest thumb2Request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(photoPath2))
                .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                .setRequestListener(ThumbCacheManager.getSmallThumbReqListener())
                .build();
        final DraweeController thumb2Controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(thumb2Request)
                .build();
        avatar2.setController(thumb2Controller);

        // The third avatar is shown only when there are at least two others.
        if(photoPath3 != null) {
            moreAvatar.setVisibility(View.VISIBLE);
            final ImageRequest thumb3Request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(photoPath3))
                    .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                    .setRequestListener(ThumbCacheManager.getSmallThumbReqListener())
                    .build();
            final DraweeController thumb3Controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(thumb3Request)
                    .build();
            avatar3.setController(thumb3Controller);

            if(others.size() > 2) {
                // The label appears only when there are more than two others. With four others it
                // reads "+3".
                personCount.setText("+" + (others.size() - 1));
                personCount.setVisibility(View.VISIBLE);
            } else {
                personCount.setVisibility(View.GONE);
            }
        } else {
            moreAvatar.setVisibility(View.GONE);
        }
        String name = person.getName();
        // An unnamed target takes the first non-empty name among the others. If none has one, name
        // stays empty or null.
        if(TextUtils.isEmpty(name)) {
            for(int other : others) {
                ImageGroupItem temp = PersonModel.getInstance().getPerson(other);
                name = temp.getName();
                if(!TextUtils.isEmpty(name)) {
                    break;
                }
            }
        }
        // When the field is hidden, it still holds this prefilled name, and that name is what the
        // positive button sends.
        newName.setText(name);
        newName.setVisibility(isCombineWithName ? View.VISIBLE : View.GONE);
        // Places the cursor at the end of the prefilled text; a null name puts it at 0.
        newName.setSelection(name == null ? 0 : name.length());
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.combine,
                        (dialog, which) -> {
                            // combinePerson returns once it has subscribed, so the callback runs
                            // before the server has answered.
                            combinePerson(newName.getText().toString(), id, others);
                            if (combineCallback != null) {
                                combineCallback.run();
                            }
                        })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * defer means the calls start only at subscription. setPerson runs first, its result is
     * discarded, and then mergePerson runs. The network work runs on the io scheduler and results
     * arrive on the ui scheduler.
     */
    private static void combinePerson(final String name, final int id, final List<Integer> others) {
        // make a request to combine others to person
        // if request successful, then sync personList and update photo's people id.
        Single.<ImageGroupItem>defer(() ->
                ConnectionManager.getInstance().setPerson(id, name)
                        .flatMap(item -> ConnectionManager.getInstance().mergePerson(id, others))
        ).subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(item -> {
                    Completable.defer(() -> {
                        // The returned item takes over the cache key of the instance stored under
                        // the same id, so the model must already hold that id. The local model is
                        // updated before AlbumModel. concatWith runs updatePerson and then
                        // removePerson, and the sticky event is posted only after both complete.
                        item.setCacheKey(getInstance().getPerson(item.getId()).getCacheKey());
                        getInstance().putPerson(item);
                        getInstance().removePerson(others);
                        return AlbumModel.getInstance().updatePerson(item)
                                .concatWith(AlbumModel.getInstance().removePerson(others));
                    }).subscribeOn(SchedulerProvider.io())
                            .observeOn(SchedulerProvider.ui())
                            .subscribe(() ->
                                    EventBus.getDefault().postSticky(PersonEvent.upadatePerson(item)),
                                    throwable -> SnackbarHelper.showError(App.getContext(), throwable)
                            );
                }, throwable -> {
                    // A failure in either setPerson or mergePerson ends the chain here, so neither
                    // model is changed.
                    SnackbarHelper.showError(App.getContext(), throwable);
                });
    }
}
