/*
 * Backs an image-details screen through data binding. It loads one image's info and the people
 * found in it, then exposes the date, file, address, GPS, EXIF, description and tag values as
 * bindable getters. A bundle id of -1 switches to shared-with-me mode, where the item arrives in
 * the bundle and is refreshed from the server with its passphrase. Otherwise the info is read from
 * the database first and then from the server. Every loaded item passes through setImageInfoItem,
 * which fires the ready callback and notifyChange so bound views re-read all getters. The people
 * grid fills only once setupPeopleRecyclerView has supplied a RecyclerView and a person list has
 * arrived, in either order.
 */
package com.zalvono.moments.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.BindingAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.zalvono.moments.App;
import com.zalvono.moments.Common;
import com.zalvono.moments.R;
import com.zalvono.moments.adapter.ImageInfoPersonAdapter;
import com.zalvono.moments.database.GeneralDbHelper;
import com.zalvono.moments.model.AlbumModel;
import com.zalvono.moments.model.ImageModel;
import com.zalvono.moments.model.item.ImageGroupItem;
import com.zalvono.moments.model.item.ImageInfoItem;
import com.zalvono.moments.model.item.MyTag;
import com.zalvono.moments.mvvm.viewmodel.ViewModel;
import com.zalvono.moments.network.vo.ImageVo;
import com.zalvono.moments.util.DateUtilities;
import com.zalvono.moments.util.MapUtil;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.Utils;
import com.zalvono.moments.view.SmartContentActivity;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

public class ImageInfoVM extends ViewModel implements MapUtil.onMapReady {
    private Bundle mBundle;
    /**
     * Image id from the bundle; -1, the default when the key is absent, marks a shared-with-me
     * image.
     */
    private int mId;
    /**
     * Chooses the file-meta layout in getFileMeta: types 1 and 3 show a duration, all others a
     * pixel count.
     */
    private int mImageType;

    /**
     * Kept in step with mImageInfo by setImageInfoItem, which converts the item's timestamp into
     * this date.
     */
    private Date mDate;
    /**
     * Full person list; while it is null, refreshPersonList does nothing and isShowPeople returns
     * false.
     */
    private List<ImageGroupItem> mPersonList;
    private ImageInfoItem mImageInfo;
    private ImageInfoPersonAdapter mAdapter;

    /**
     * Set by setupPeopleRecyclerView; until then refreshPersonList does nothing.
     */
    private RecyclerView mPeopleRecyclerView;

    private boolean bFromSharedWithMe = false;
    private final TimeZone DEFAULT_TIMEZONE = TimeZone.getTimeZone("GMT");

    private OnImageInfoReadyCallback onImageInfoReadyCallback;

    public ImageInfoVM(@Nullable State instanceState, Context context, Bundle bundle, OnImageInfoReadyCallback onImageInfoReadyCallback) {
        super(instanceState, context);

        this.onImageInfoReadyCallback = onImageInfoReadyCallback;
        // Registers with the shared MapUtil instance so onMapReady can place the marker for the
        // current item.
        MapUtil.getInstance().setMapReadyListener(this);

        mId = -1;
        mBundle = bundle;
        mId = mBundle.getInt("id", -1);
        // A missing id means the image was shared with this user, which changes every load path
        // below.
        bFromSharedWithMe = (mId == -1);
        // A missing key yields 0, which takes the pixel branch in getFileMeta.
        mImageType = mBundle.getInt("image_type");
        mAdapter = new ImageInfoPersonAdapter(mContext);

        // On restore, a saved item and the "more" state are reused and no reload is started; a
        // fresh instance, or one saved before its item loaded, fetches image info.
        if (instanceState instanceof ImageInfoState) {
            final ImageInfoState state = (ImageInfoState) instanceState;
            bShowMorePeople = state.bShowMorePeople;
        }
        if (instanceState instanceof ImageInfoState && ((ImageInfoState) instanceState).mImageInfo != null) {
            setImageInfoItem(((ImageInfoState) instanceState).mImageInfo);
        } else {
            if (bFromSharedWithMe) {
                // The shared-with-me request reads the id and passphrase from mImageInfo, so the
                // bundled item must be set before getImageInfo runs.
                setImageInfoItem((ImageInfoItem) mBundle.getParcelable("image_info"));
            }
            getImageInfo();
        }

        // Runs on every path; in shared-with-me mode it reads the list straight from mImageInfo,
        // so an item must already be set by this point.
        getImagePersonList();
    }

    public void setOnImageInfoReadyCallback(@NonNull OnImageInfoReadyCallback cb) {
        onImageInfoReadyCallback = cb;
    }

    public boolean isFromSharedWithMe() {
        return bFromSharedWithMe;
    }

    // ========== Image Information ==========
    /**
     * first get image from DB, then get from server to prevent redundant (missing) information
     */
    private void getImageInfo() {
        if (!bFromSharedWithMe) {
            Single.defer((Callable<Single<ImageInfoItem>>) () -> ImageModel.getInstance().getImageInfoFromDb(mId))
                  .subscribeOn(SchedulerProvider.io())
                  .observeOn(SchedulerProvider.ui())
                  .subscribe(imageInfoItem -> {
                      // The database copy is shown at once, and the server request follows whether
                      // or not the database read succeeded.
                      setImageInfoItem(imageInfoItem);
                      getImageInfoFromServer();
                  }, throwable -> {
                      getImageInfoFromServer();
                  });
        } else {
            getSharedWithMeImageInfoFromServer();
        }
    }

    private void getImageInfoFromServer() {
        // On failure nothing changes, so any database copy already on screen stays in place.
        Single.defer(() -> ImageModel.getInstance().getImageInfoFromServer(mId))
              .subscribeOn(SchedulerProvider.io())
              .observeOn(SchedulerProvider.ui())
              .subscribe(imageInfoItem -> {
                  setImageInfoItem(imageInfoItem);
                  // Person rows are queried from the database again after the server copy arrives.
                  getImagePersonList();
              }, throwable -> {

              });
    }

    private void getSharedWithMeImageInfoFromServer() {
        // The id and passphrase come from the item currently held, which the constructor took from
        // the bundle.
        Single.defer((Callable<SingleSource<ImageInfoItem>>) () ->
                ImageModel.getInstance().getSharedWithMeImageInfoFromServer(mImageInfo.getId(), mImageInfo.getPassphrase()))
              .subscribeOn(SchedulerProvider.io())
              .observeOn(SchedulerProvider.ui())
              .subscribe(imageInfoItem -> {
                  setImageInfoItem(imageInfoItem);
                  // Here people come from the server item itself rather than the database; a
                  // missing list becomes empty, so refreshPersonList still runs and isShowPeople
                  // turns false.
                  mPersonList = mImageInfo.getPersonList();
                  if (mPersonList == null) {
                      mPersonList = new ArrayList<>();
                  }
                  refreshPersonList();
              }, throwable -> {

              });

    }

    // ========== People ==========
    public void getImagePersonList() {
        if (!bFromSharedWithMe) {
            final GeneralDbHelper dbHelper = new GeneralDbHelper();
            // The query runs on the io scheduler and the result is applied on the UI thread, where
            // refreshPersonList touches views.
            Single.defer((Callable<Single<List<ImageGroupItem>>>) () -> dbHelper.queryImagePersons(mId))
                  .subscribeOn(SchedulerProvider.io())
                  .observeOn(SchedulerProvider.ui())
                  .subscribe(new Consumer<List<ImageGroupItem>>() {
                      @Override
                      public void accept(List<ImageGroupItem> imageGroupItems) throws Exception {
                          mPersonList = imageGroupItems;
                          refreshPersonList();
                      }
                  });
        } else {
            // No refresh here: the list appears once setupPeopleRecyclerView or the server reply
            // calls refreshPersonList, and it stays null if the item carries none.
            mPersonList = mImageInfo.getPersonList();
        }
    }

    /**
     * True collapses the grid to one row that ends in a more cell when there are more people than
     * columns; it is restored from saved state.
     */
    private boolean bShowMorePeople = true;

    public void setShowMorePeople(boolean bShowMorePeople) {
        this.bShowMorePeople = bShowMorePeople;
        refreshPersonList();
    }

    /**
     * Rebuilds the people grid from mPersonList and does nothing until both the RecyclerView and
     * the list exist.
     */
    private void refreshPersonList() {
        if (mPeopleRecyclerView != null && mPersonList != null) {
            mPeopleRecyclerView.setAdapter(mAdapter);
            final int maxItemCount = mAdapter.getColumnCount();
            // Example with 5 columns and 8 people: the first 4 people are shown, then a more cell
            // with count 8 - 5 + 1 = 4, the number left out, so the row holds exactly 5 cells.
            if (bShowMorePeople && mPersonList.size() > maxItemCount) {
                final List<ImageGroupItem> items = new ArrayList<>();
                for (int i = 0; i < maxItemCount - 1; i++) {
                    items.add(mPersonList.get(i));
                }
                final int moreCount = mPersonList.size() - maxItemCount + 1;
                // Type -1 and id -1 mark this synthetic cell for the adapter, so it is not taken
                // for a real person.
                final ImageGroupItem moreItem = new ImageGroupItem.Builder()
                        .type(-1)
                        .id(-1)
                        .itemCount(moreCount)
                        .build();
                items.add(moreItem);
                mAdapter.setItems(items);
            } else {
                // Either collapsing is off or everyone fits in one row, so the whole list is
                // shown.
                mAdapter.setItems(mPersonList);
            }

            // The column count matches the adapter's, so a collapsed list fills exactly one row.
            final GridLayoutManager personLM = new GridLayoutManager(mContext, maxItemCount);
            mPeopleRecyclerView.setLayoutManager(personLM);
            mAdapter.notifyDataSetChanged();
            // Also makes bound views re-read isShowPeople.
            notifyChange();
        }
    }

    public interface OnImageInfoReadyCallback {
        void onImageInfoReady();
    }

    /**
     * Single entry point for a new item: it keeps mDate in step, tells the callback owner, then
     * refreshes all bindings.
     */
    private void setImageInfoItem(final ImageInfoItem imageInfoItem) {
        mImageInfo = imageInfoItem;
        mDate = DateUtilities.convertTimestampToDate(imageInfoItem.getTime());
        if (onImageInfoReadyCallback != null) {
            onImageInfoReadyCallback.onImageInfoReady();
        }
        notifyChange();
    }

    @Override
    public void onMapReady() {
        // Uses whichever item is current at the moment the map reports ready.
        MapUtil.getInstance().setMapMarker(mImageInfo);
    }

    // ========== functions for View ==========
    @Bindable
    public String getDate() {
        // A negative id counts as not loaded, so placeholder text shows until a real item arrives.
        if (mImageInfo == null || mImageInfo.getId() < 0) {
            return App.getContext().getString(R.string.loading);
        }
        return DateUtilities.getDateStringWithYear(mDate, true);
    }

    @Bindable
    public String getTime() {
        if (mImageInfo == null || mImageInfo.getId() < 0) {
            return "";
        }
        String time = DateUtilities.getTimeString(mDate);
        String weekDay = DateUtilities.getWeekDayString(mDate);
        // Produces the weekday, a comma and a space, then the time.
        return String.format("%s, %s", weekDay, time);
    }

    @Bindable
    public String getFileName() {
        if (mImageInfo == null || mImageInfo.getId() < 0) {
            return App.getContext().getString(R.string.loading);
        }
        return mImageInfo.getFileName();
    }

    @Bindable
    public String getFileMeta() {
        if (mImageInfo == null || mImageInfo.getId() < 0) {
            return "";
        }

        final String title;
        // image types 1 and 3 show a duration instead of the pixel count
        switch (mImageType) {
            case 1:
            case 3:
                title = Utils.getStringFromDuration(mImageInfo.getDuration());
                break;
            default:
                title = Common.toHumanReadableMagnitude(mImageInfo.getPixel(), true) + "P";
                break;
        }
        final String resolution = String.format("%d x %d", mImageInfo.getWidth(), mImageInfo.getHeight());
        final String filesize = Common.toHumanReadableMagnitude(mImageInfo.getFileSize(), false) + "B";
        // Joins the label, resolution and size with two spaces; a 4000 by 3000 image contributes
        // 4000 x 3000 as the middle part.
        return String.format("%s  %s  %s", title, resolution, filesize);
    }

    @Bindable
    public boolean isShowGeoInfo() {
        // The geo section shows when either an address or a coordinate is available.
        return isShowAddress() || isShowGpsInfo();
    }

    @Bindable
    public boolean isShowAddress() {
        if (mImageInfo == null) {
            return false;
        }

        // Any one of the nine address fields being non-empty is enough; getAddress joins these
        // same fields.
        return !TextUtils.isEmpty(mImageInfo.getCountry()) ||
                !TextUtils.isEmpty(mImageInfo.getState()) ||
                !TextUtils.isEmpty(mImageInfo.getCounty()) ||
                !TextUtils.isEmpty(mImageInfo.getCity()) ||
                !TextUtils.isEmpty(mImageInfo.getTown()) ||
                !TextUtils.isEmpty(mImageInfo.getDistrict()) ||
                !TextUtils.isEmpty(mImageInfo.getVillage()) ||
                !TextUtils.isEmpty(mImageInfo.getRoute()) ||
                !TextUtils.isEmpty(mImageInfo.getLandmark());
    }

    @Bindable
    public String getAddress() {
        if (mImageInfo == null) {
            return "";
        }
        final List<String> addresses = new ArrayList<>();
        if (!TextUtils.isEmpty(mImageInfo.getCountry())) {
            addresses.add(mImageInfo.getCountry());
        }
        if (!TextUtils.isEmpty(mImageInfo.getState())) {
            addresses.add(mImageInfo.getState());
        }
        if (!TextUtils.isEmpty(mImageInfo.getCounty())) {
            addresses.add(mImageInfo.getCounty());
        }
        if (!TextUtils.isEmpty(mImageInfo.getCity())) {
            addresses.add(mImageInfo.getCity());
        }
        if (!TextUtils.isEmpty(mImageInfo.getTown())) {
            addresses.add(mImageInfo.getTown());
        }
        if (!TextUtils.isEmpty(mImageInfo.getDistrict())) {
            addresses.add(mImageInfo.getDistrict());
        }
        if (!TextUtils.isEmpty(mImageInfo.getVillage())) {
            addresses.add(mImageInfo.getVillage());
        }
        if (!TextUtils.isEmpty(mImageInfo.getRoute())) {
            addresses.add(mImageInfo.getRoute());
        }
        if (!TextUtils.isEmpty(mImageInfo.getLandmark())) {
            addresses.add(mImageInfo.getLandmark());
        }
        // Fields are joined from broad to narrow with a bare comma, so country A and city B give
        // A,B, and empty fields are skipped.
        return TextUtils.join(",", addresses);
    }

    @Bindable
    public boolean isShowGpsInfo() {
        if (mImageInfo == null) {
            return false;
        }
        // A value of 0 for both coordinates is treated as no GPS data, so a point at exactly zero
        // latitude and longitude is hidden.
        return mImageInfo.getLatitude() != 0 || mImageInfo.getLongitude() != 0;
    }

    @Bindable
    public String getGpsStr() {
        if (mImageInfo == null) {
            return "";
        }
        // String.format rounds to three decimals and uses the default locale's decimal separator.
        return String.format("%.3f, %.3f", mImageInfo.getLatitude(), mImageInfo.getLongitude());
    }

    @Bindable
    public boolean isShowExif() {
        // The EXIF section shows when either device text or exposure text is present.
        return isShowExifDevice() || isShowExifExposure();
    }

    @Bindable
    public boolean isShowExifDevice() {
        if (mImageInfo == null) {
            return false;
        }
        return !TextUtils.isEmpty(mImageInfo.getDevice());
    }

    @Bindable
    public String getExifDevice() {
        if (mImageInfo == null) {
            return "";
        }
        return mImageInfo.getDevice();
    }

    @Bindable
    public boolean isShowExifExposure() {
        if (mImageInfo == null) {
            return false;
        }

        // Checks the raw fields only; getExifExposure does the formatting.
        return !TextUtils.isEmpty(mImageInfo.getFocalLength()) ||
                !TextUtils.isEmpty(mImageInfo.getAperture()) ||
                !TextUtils.isEmpty(mImageInfo.getExposureTime()) ||
                !TextUtils.isEmpty(mImageInfo.getIso());
    }

    @Bindable
    public String getExifExposure() {
        if (mImageInfo == null) {
            return "";
        }

        // nullToEmpty gives each formatter a non-null string, and the predicate passed tests each
        // formatted piece for being non-empty, with two spaces passed as the separator.
        return Utils.join("  ", s -> !s.isEmpty(), new String[]{
                formatAperture(Strings.nullToEmpty(mImageInfo.getAperture())),
                formatExposureTime(Strings.nullToEmpty(mImageInfo.getExposureTime())),
                formatFocalLength(Strings.nullToEmpty(mImageInfo.getFocalLength())),
                formatISO(Strings.nullToEmpty(mImageInfo.getIso()))
        });
    }

    /**
     * Query result from database contains Aperture format like:
     * - " f 2.8"
     * - " f/1.6"
     * - " f/1"
     * - " 3.5"
     *
     * @param aperture original string from database
     * @return formatted string
     */
    public static String formatAperture(final String aperture) {
        // Trims, then rewrites the first number, along with any F and slash before it, as
        // f/number: f 2.8 and 3.5 become f/2.8 and f/3.5, and f/1 stays f/1. Text with no digits
        // comes back trimmed.
        return aperture.trim().replaceFirst("[Ff]?\\s*/?\\s*(\\d+(.\\d+)?)", "f/$1");
    }

    /**
     * Query result from database contains Exposure Time format like:
     * - " 1/250"
     * - "1/150"
     * - " 30/10"
     * - "12/1"
     * - "12"
     *
     * @param exposureTime original string from database
     * @return formatted string
     */
    public static String formatExposureTime(final String exposureTime) {
        // Trims, then removes the whitespace between the first two tokens; 1/250 has none and
        // comes back unchanged.
        return exposureTime.trim().replaceFirst("(\\S*)\\s*(\\S*)", "$1$2");
    }

    /**
     * Query result from database contains Focal Length format like:
     * - "  35 mm"
     * - "12 mm"
     *
     * @param focalLength original string from database
     * @return formatted string
     */
    public static String formatFocalLength(final String focalLength) {
        // Uses the same token join as formatExposureTime, so 35 mm becomes 35mm after trimming.
        return focalLength.trim().replaceFirst("(\\S*)\\s*(\\S*)", "$1$2");
    }

    /**
     * Query result from database contains ISO format like:
     * - "135"
     * - "0 ISO"
     * - "1000 ISO"
     * - "250"
     * - " ISO 135"
     *
     * @param iso original string from database
     * @return formatted string
     */
    public static String formatISO(final String iso) {
        // Trims, then replaces the first number, together with an ISO word and spaces right before
        // it, with ISO and the digits: ISO 135 becomes ISO135 and 250 becomes ISO250.
        return iso.trim().replaceFirst("(ISO)?\\s*(\\d+)", "ISO$2");
    }

    @Bindable
    public String getDescription() {
        if (mImageInfo == null) {
            return "";
        }
        return mImageInfo.getDescription();
    }

    @Bindable
    public boolean isShowDescription() {
        if (mImageInfo == null) {
            return false;
        }

        return mImageInfo.hasDescription();
    }

    @Bindable
    public boolean isShowPeople() {
        // An empty or not-yet-loaded list hides the people section.
        return mPersonList != null && mPersonList.size() > 0;
    }

    public void setupPeopleRecyclerView(RecyclerView recyclerView) {
        mPeopleRecyclerView = recyclerView;
        // Hidden by default; the person album setting decides whether it becomes visible.
        mPeopleRecyclerView.setVisibility(View.GONE);

        // Show person list
        if (AlbumModel.isPersonAlbumEnabled()) {
            mPeopleRecyclerView.setVisibility(View.VISIBLE);
            // Fills the grid now in case the list arrived before the view.
            refreshPersonList();
        }
    }

    @Bindable
    public boolean isShowTag() {
        if (mImageInfo == null) {
            return false;
        }

        return mImageInfo.hasTag();
    }

    public List<Tag> getTagList() {
        if (mImageInfo == null || mImageInfo.getTagList() == null) {
            return new ArrayList<>();
        }

        // Guava's transform gives a live view, so copying it into an ArrayList converts each tag
        // once; the order matches the item's tag list, which onTagClick indexes by position.
        return new ArrayList<>(Collections2.transform(mImageInfo.getTagList(), tag -> new MyTag(tag.getName())));
    }

    @BindingAdapter({"bind:myTagList"})
    public static void setTagList(final TagView tagView, final List<String> tagNames) {
        // Copies the names into an array for addTags; an empty list leaves the view untouched.
        if (tagNames.size() > 0) {
            final String[] tagArray = new String[tagNames.size()];
            tagNames.toArray(tagArray);
            tagView.addTags(tagArray);
        }
    }

    public void onTagClick(final int position) {
        // Tag browsing is turned off for shared-with-me images.
        if (!bFromSharedWithMe) {
            final ImageVo.Tag tag = mImageInfo.getTagList().get(position);

            final Bundle bundle = new Bundle();
            // The tag id and name go into the bundle alongside list_category 3 for
            // SmartContentActivity.
            bundle.putInt("list_category", 3);
            bundle.putInt("id", tag.getId());
            bundle.putString("name", tag.getName());

            final Intent intent = new Intent(mContext, SmartContentActivity.class);
            intent.putExtras(bundle);
            mContext.startActivity(intent, bundle);
        }
    }

    @Override
    public ImageInfoState getInstanceState() {
        // Saves the current item and the collapse flag so a recreated view model can skip
        // reloading.
        return new ImageInfoState(this);
    }

    private static class ImageInfoState extends State {
        private ImageInfoItem mImageInfo;
        private boolean bShowMorePeople;

        protected ImageInfoState(ImageInfoVM viewModel) {
            super(viewModel);
            mImageInfo = viewModel.mImageInfo;
            bShowMorePeople = viewModel.bShowMorePeople;
        }

        public ImageInfoState(Parcel in) {
            super(in);
            // Reads in the same order writeToParcel writes: base state, then the item, then the
            // flag as one byte.
            mImageInfo = in.readParcelable(ImageInfoItem.class.getClassLoader());
            bShowMorePeople = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeParcelable(mImageInfo, flags);
            // The boolean is stored as a byte, 1 for true and 0 for false, matching the read in
            // the Parcel constructor.
            dest.writeByte((byte) (bShowMorePeople ? 1 : 0));
        }

        /**
         * Parcelable requires this creator to rebuild the state through the Parcel constructor.
         */
        public static Parcelable.Creator<ImageInfoState> CREATOR = new Parcelable.Creator<ImageInfoState>() {
            @Override
            public ImageInfoState createFromParcel(Parcel source) {
                return new ImageInfoState(source);
            }

            @Override
            public ImageInfoState[] newArray(int size) {
                return new ImageInfoState[size];
            }
        };
    }
}
