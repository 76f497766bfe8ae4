/*
 * Keeps the app's album lists in one shared model: manual albums, enabled auto albums, image
 * groups such as people, smart-album contents and search results. Each list lives in a field and
 * is pushed through its own PublishSubject, and the get...Observable methods start with the cached
 * list and then follow that subject. Loads read the local database through GeneralDbHelper first
 * and fall back to ConnectionManager, whose results come back on separate streams and are written
 * back to the database. Work runs on the io scheduler and results and completion listeners are
 * handed to the ui scheduler. Sync state (dirty album ids, diff versions, enabled auto albums) is
 * kept in the "setting_pref" preferences.
 */
package com.zalvono.moments.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.zalvono.moments.App;
import com.zalvono.moments.R;
import com.zalvono.moments.database.GeneralDbHelper;
import com.zalvono.moments.model.item.AlbumItem;
import com.zalvono.moments.model.item.IHaveCover;
import com.zalvono.moments.model.item.ImageGroupItem;
import com.zalvono.moments.model.item.SearchHistoryItem;
import com.zalvono.moments.network.ApiException;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.network.vo.AlbumVo;
import com.zalvono.moments.network.vo.DiffVo;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SnackbarHelper;
import com.zalvono.moments.viewmodel.event.AlbumContentEvent;
import com.zalvono.moments.viewmodel.event.PersonEvent;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

/**
 * Reached only through getInstance; clearData drops the instance, so the next getInstance builds a
 * new one and reruns the constructor's loads.
 */
public class AlbumModel {

  private static final String LOG_TAG = "AlbumModel";
  /**
   * Set lazily by getInstance and reset to null by clearData.
   */
  private static AlbumModel sInstance = null;

  /**
   * Listener on ConnectionManager's manual album stream. listManualAlbum creates it only while it
   * is null, so repeated empty-database loads never stack listeners. unsubscribeAll disposes it
   * and nulls it so it can be created again.
   */
  private Disposable mDisposableAlbumListFromServer;
  /**
   * Replaced on every server fetch in listSmartContentAlbum, so only the latest call's category
   * receives stream results.
   */
  private Disposable mDisposableAlbumListByCategoryFromServer;
  /**
   * Shared by the three search methods. Each disposes the previous listener first, so only one
   * listener appends to searchAlbumList at a time.
   */
  private Disposable mDisposableAlbumListSearch;
  /**
   * Watches session validity after a no-permission error so fetchManualAlbumListFromServer can
   * retry.
   */
  private Disposable sessionValidDisposible = null;

  /**
   * Starts true and is set true again by clearAlbumLists.
   */
  public boolean mIsAutoAlbumDirty = true;

  public Locale locale = null;

  /**
   * Preference key for the string set of dirty album ids.
   */
  private static String PREF_KEY_DIRTY_LIST = "pref_key_dirty_list";
  public static final String PREF_KEY_ENABLED_AUTO_ALBUMS = "pref_key_enabled_auto_albums";
  /**
   * JSON array of auto album names. The constructor parses it with Gson, whose default lenient
   * parsing accepts the single quotes. The names are matched in isAutoAlbumEnabled.
   */
  public static final String DEFAULT_ENABLED_AUTO_ALBUMS = "['shared','general_tag','video','recently_added']";


  /**
   * A PublishSubject replays nothing to late subscribers, which is why each getter prepends the
   * cached list with startWith.
   */
  private final Subject<List<AlbumItem>> mSubjectManualAlbum = PublishSubject.create();
  private final Subject<List<ImageGroupItem>> mSubjectImageGroup = PublishSubject.create();
  private final Subject<List<AlbumItem>> mSubjectManualAlbumByCategory = PublishSubject.create(); // smart album
  private final Subject<List<AlbumItem>> mSubjectSearchAlbums = PublishSubject.create();

  private GeneralDbHelper dbHelper = new GeneralDbHelper();

  /**
   * Reassigned in several places rather than only mutated. A subscriber that got the old reference
   * through startWith or onNext keeps that old list.
   */
  private List<AlbumItem> manualAlbumList = Collections.synchronizedList(new ArrayList<AlbumItem>());
  private List<AlbumItem> manualAlbumByCategoryList = new ArrayList<>();
  private List<ImageGroupItem> mImageGroupList = new ArrayList<>();
  private List<AlbumItem> searchAlbumList = new ArrayList<>();
  /**
   * Built in the constructor from the cached enabled names, so getAutoAlbumList has a value at
   * once. Each listAutoAlbums emission replaces it.
   */
  private List<AlbumItem> autoAlbumList;

  /**
   * Order of work: load the persisted dirty set, start a forced manual album load, build auto
   * albums from the cached names, then ask the server for the current enabled names. The last
   * subscriber ignores both results and errors because listAutoAlbums saves the names and rebuilds
   * autoAlbumList inside its map.
   */
  private AlbumModel() {
    SharedPreferences prefs = App.getContext().getSharedPreferences("setting_pref", Context.MODE_PRIVATE);
    // copy, the set returned by SharedPreferences must not be modified
    mDirtyAlbumIdSet = new HashSet<>(prefs.getStringSet(PREF_KEY_DIRTY_LIST, new HashSet<String>()));
    // The manual list is still empty here, so this always queries the database. Because it is
    // forced, a non-empty database also leads to a diff update.
    listManualAlbum(true, false, null);

    String enableAutoList = prefs.getString(PREF_KEY_ENABLED_AUTO_ALBUMS, DEFAULT_ENABLED_AUTO_ALBUMS);
    String[] enabledAutoAlbums = new Gson().fromJson(enableAutoList, String[].class);

    autoAlbumList = createAutoAlbums(App.getContext(), Arrays.asList(enabledAutoAlbums), null);

    listAutoAlbums()
            .subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.ui())
            .subscribe(albumItems -> {
            }, error -> {
            });

  }

  /**
   * The first call runs the constructor, which starts database and network loads.
   */
  public static AlbumModel getInstance() {
    if (sInstance == null) {
      synchronized (AlbumModel.class) {
        if (sInstance == null) {
          sInstance = new AlbumModel();
        }
      }
    }
    return sInstance;
  }

  /**
   * Does nothing if no instance was created.
   */
  public static void clearData() {
    // Subscribers still attached to the old instance's subjects get no further updates after this.
    // They must subscribe again through the new instance.
    if (sInstance != null) {
      sInstance.unsubscribeAll();
      sInstance = null;
    }
  }

  /**
   * Each field is nulled as well as disposed. That matters because listManualAlbum only subscribes
   * while mDisposableAlbumListFromServer is null.
   */
  private void unsubscribeAll() {
    if (mDisposableAlbumListFromServer != null) {
      mDisposableAlbumListFromServer.dispose();
      mDisposableAlbumListFromServer = null;
    }
    if (mDisposableAlbumListByCategoryFromServer != null) {
      mDisposableAlbumListByCategoryFromServer.dispose();
      mDisposableAlbumListByCategoryFromServer = null;
    }
    if (mDisposableAlbumListSearch != null) {
      mDisposableAlbumListSearch.dispose();
      mDisposableAlbumListSearch = null;
    }
    if (sessionValidDisposible != null) {
      sessionValidDisposible.dispose();
      sessionValidDisposible = null;
    }
  }

  /**
   * Completable.complete emits as soon as it is subscribed, so subscribing on the ui scheduler
   * runs the listener on the ui thread no matter which thread calls this. A null listener is
   * allowed and skipped.
   */
  private void handleComplete(final ImageModel.OnCompleteListener onCompleteListener) {
    Completable.complete()
            .subscribeOn(SchedulerProvider.ui())
            .subscribe(new Action() {
              @Override
              public void run() throws Exception {
                if (onCompleteListener != null) {
                  onCompleteListener.onComplete();
                }
              }
            });
  }

  /**
   * The list reference is captured when this method is called, not when the Observable is
   * subscribed. Later emissions come only from the subject.
   */
  public Observable<List<AlbumItem>> getManualAlbumObservable() {
    return mSubjectManualAlbum.startWith(manualAlbumList);
  }

  /**
   * Re-emits the same list object, so subscribers see any in-place changes made to it.
   */
  public void notifyManualAlbumChange() {
    mSubjectManualAlbum.onNext(manualAlbumList);
  }

  /**
   * A forced call, or one with an empty cache, reads the database on io and handles the rows on
   * ui. With no rows it listens for server results and then starts a server fetch. With rows it
   * publishes them, and if forced it asks ImageModel for an album diff update that receives the
   * listener. A non-forced call with a filled cache only re-emits the cache, and
   * onCompleteListener is never called on that path.
   */
  public void listManualAlbum(final boolean isForce, final boolean autoShowError, final ImageModel.OnCompleteListener onCompleteListener) {
    if (isForce || manualAlbumList.size() <= 0) {

      Single.defer(new Callable<SingleSource<List<AlbumItem>>>() {
        @Override
        public SingleSource<List<AlbumItem>> call() throws Exception {
          return dbHelper.queryNormalAlbums();
        }
      })
              .subscribeOn(SchedulerProvider.io())
              .observeOn(SchedulerProvider.ui())
              .subscribe(new Consumer<List<AlbumItem>>() {
                @Override
                public void accept(final List<AlbumItem> localAlbumItems) throws Exception {
                  if (localAlbumItems.size() == 0) {
                    // no hit from db, need fetch from server
                    if (mDisposableAlbumListFromServer == null) {
                      // This listener outlives the call. Each list it receives replaces the
                      // database table and the cached list.
                      mDisposableAlbumListFromServer = ConnectionManager.getInstance().getFetchManualAlbumObservable()
                              .subscribe(new Consumer<List<AlbumItem>>() {
                                @Override
                                public void accept(final List<AlbumItem> albumItems) throws Exception {
                                  // The table is cleared before the insert is started, so it ends
                                  // up holding only the server list. The Action runs on the io
                                  // scheduler with no observeOn, so the subject emits on an io
                                  // thread. The insert is not awaited before the cache is updated.
                                  dbHelper.clearNormalAlbumTable()
                                          .subscribeOn(SchedulerProvider.io())
                                          .subscribe(new Action() {
                                            @Override
                                            public void run() throws Exception {
                                              dbHelper.addNormalAlbums(albumItems)
                                                      .subscribeOn(SchedulerProvider.io())
                                                      .subscribe();

                                              manualAlbumList = albumItems;
                                              mSubjectManualAlbum.onNext(albumItems);
                                            }
                                          });

                                }
                              }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                }
                              });
                    }

                    // The stream listener above is attached before the fetch starts, and the
                    // fetch's completion is what reaches the listener.
                    fetchManualAlbumListFromServer(autoShowError, onCompleteListener);
                  } else {
                    manualAlbumList = localAlbumItems;
                    mSubjectManualAlbum.onNext(localAlbumItems);
                    if (isForce) {
                      // Local rows are published first. The diff update then brings them up to
                      // date and completes the listener.
                      ImageModel.getInstance().updateDiff(ConnectionManager.DiffTarget.ALBUM_ONLY, autoShowError, onCompleteListener);
                    } else {
                      handleComplete(onCompleteListener);
                    }
                  }
                }
              });
    } else {
      mSubjectManualAlbum.onNext(manualAlbumList);
    }
  }

  /**
   * Deferred, so each subscription makes a fresh server call. The map saves the enabled names as a
   * JSON array for the next start, rebuilds autoAlbumList and emits it.
   */
  public Observable<List<AlbumItem>> listAutoAlbums() {
    return Observable.defer(() -> ConnectionManager.getInstance().listEnabledSmartAlbums().toObservable()).map(enabledList -> {
      App.getContext().getSharedPreferences("setting_pref", Context.MODE_PRIVATE).edit()
              .putString(PREF_KEY_ENABLED_AUTO_ALBUMS, new Gson().toJson(enabledList.toArray(new String[0])))
              .apply();

      autoAlbumList = createAutoAlbums(App.getContext(), enabledList, autoAlbumList);

      return autoAlbumList;

    });
  }

  public List<AlbumItem> getAutoAlbumList() {
    return autoAlbumList;
  }

  /**
   * Builds a fixed catalog of seven entries in display order (ids 4, 0, 1, 2, 3, 5, 6) and keeps
   * those whose name is in enabledList. For example, the default
   * ['shared','general_tag','video','recently_added'] keeps ids 4, 3, 5 and 6, in that order. An
   * empty enabledList yields an empty list.
   */
  public static List<AlbumItem> createAutoAlbums(Context context, List<String> enabledList, List<AlbumItem> oldList) {

    List<AlbumItem> all = Arrays.asList(
            new AlbumItem.Builder().type(0).id(4).name(context.getString(R.string.str_shared_album_title)).build(),
            new AlbumItem.Builder().type(0).id(0).name(context.getString(R.string.str_person)).build(),
            new AlbumItem.Builder().type(0).id(1).name(context.getString(R.string.str_concept)).build(),
            new AlbumItem.Builder().type(0).id(2).name(context.getString(R.string.str_geocoding)).build(),
            new AlbumItem.Builder().type(0).id(3).name(context.getString(R.string.str_tag)).build(),
            new AlbumItem.Builder().type(0).id(5).name(context.getString(R.string.str_videos)).build(),
            new AlbumItem.Builder().type(0).id(6).name(context.getString(R.string.str_recently_added)).build());

    List<AlbumItem> enabledAutoAlbums = new ArrayList<>();

    for (AlbumItem item : all) {
      if (isAutoAlbumEnabled(item.getId(), enabledList)) {
        enabledAutoAlbums.add(item);
      }
    }

    return enabledAutoAlbums;
  }

  /**
   * The type parameter receives the album id from createAutoAlbums. Ids outside 0 to 6 are never
   * enabled. Matching is exact and case-sensitive against the server names.
   */
  private static boolean isAutoAlbumEnabled(int type, List<String> list) {
    switch (type) {
      case 0:
        return list.contains("person");
      case 1:
        return list.contains("concept");
      case 2:
        return list.contains("geocoding");
      case 3:
        return list.contains("general_tag");
      case 4:
        return list.contains("shared");
      case 5:
        return list.contains("video");
      case 6:
        return list.contains("recently_added");
      default:
        return false;
    }
  }

  /**
   * flatMap merges the inner streams, so pairs arrive in completion order, not album order. Each
   * pair carries its album so the caller can match it. A failing album yields an empty cover list
   * instead of ending the whole stream.
   */
  public Observable<Pair<AlbumItem, List<IHaveCover>>> loadCoverCollages(List<AlbumItem> albums) {
    return Observable.fromIterable(albums)
            .flatMap(album -> {
              return loadCoverCollage(album)
                      .onErrorReturnItem(
                              new Pair<AlbumItem, List<IHaveCover>>(album, new ArrayList<>()));
            });
  }

  /**
   * Picks up to four cover items per album. Id 4 (shared) lists albums shared with others in team
   * library mode and albums shared with the current user otherwise. Id 5 reads timeline videos
   * from the database and id 6 reads recently added items. All other ids go through listCategory,
   * forced, with isShowModel false so nothing is written or published. A forced listCategory call
   * with database rows emits twice, so such an album can get two pairs.
   */
  private Observable<Pair<AlbumItem, List<IHaveCover>>> loadCoverCollage(AlbumItem album) {

    return (switch (album.getId()) {
      case 4 -> App.isInTeamLibMode()
              ? ConnectionManager.getInstance().listSharedWithOthersAlbumItems(4).toObservable()
              : ConnectionManager.getInstance().listSharedWithMeAlbumItems(4).toObservable();

      case 5 -> dbHelper.queryTimelineVideos(4).toObservable();

      case 6 -> ImageModel.getInstance().listRecentlyAddedItems(4).toObservable();

      default -> listCategory(album.getId(), true, false, 4, false);

    }).map(imageGroupItems -> {
              // Copies the items into a list typed by the cover interface, so every branch of the
              // switch yields the same pair type.
              List<IHaveCover> results = new ArrayList<>(imageGroupItems);
              return new Pair<>(album, results);
            }
    );

  }


  /**
   * Team and personal libraries use separate keys, so each keeps its own album diff version.
   */
  private static String getDiffVerKey() {
    String diffVerKey = App.isInTeamLibMode() ? "pref_team_album_diff_version" : "pref_album_diff_version";

    return diffVerKey;

  }

  private static String getDiffVerTimeKey() {
    String diffVerTimeKey = App.isInTeamLibMode() ? "pref_team_album_diff_version_time" : "pref_album_diff_version_time";

    return diffVerTimeKey;

  }

  /**
   * Returns 0 when no version has been stored yet.
   */
  static long getAlbumDiffVer() {
    Context context = App.getContext();
    final SharedPreferences prefs = context.getSharedPreferences("setting_pref", Context.MODE_PRIVATE);
    String diffVerKey = getDiffVerKey();

    return prefs.getLong(diffVerKey, 0);
  }

  /**
   * Returns 0 when no time has been stored yet, matching getAlbumDiffVer.
   */
  static long getAlbumVerTime() {
    Context context = App.getContext();
    final SharedPreferences prefs = context.getSharedPreferences("setting_pref", Context.MODE_PRIVATE);

    String diffVerTimeKey = getDiffVerTimeKey();

    return prefs.getLong(diffVerTimeKey, 0);
  }

  /**
   * Both values go into one editor, so they are written together. apply saves them asynchronously.
   */
  public static void setAlbumDiffVer(long albumDiffVer, long albumDiffVerTime) {
    Context context = App.getContext();
    final SharedPreferences prefs = context.getSharedPreferences("setting_pref", Context.MODE_PRIVATE);

    String diffVerKey = getDiffVerKey();
    String diffVerTimeKey = getDiffVerTimeKey();

    prefs.edit()
            .putLong(diffVerKey, albumDiffVer)
            .putLong(diffVerTimeKey, albumDiffVerTime)
            .apply();
  }

  /**
   * Both diff lists must be non-null, since their sizes are read directly. A null diff or two
   * empty lists change nothing. Otherwise modified ids are marked dirty and the database is
   * updated. The cache is then swapped for an empty list so the non-forced listManualAlbum reloads
   * from the database. The returned Completable is already complete and does not wait for that
   * reload.
   */
  public Completable updateAlbumDiff(DiffVo.AlbumDiff diff) {
    if (diff == null) {
      return Completable.complete();
    }
    List<AlbumVo> modifiedList = diff.getModifiedList();
    List<Integer> deletedList = diff.getDeletedList();

    if (modifiedList.size() == 0 && deletedList.size() == 0) {
      return Completable.complete();
    } else {
      setAlbumDirtyByVo(modifiedList);
      dbHelper.addNormalAlbumsByVo(modifiedList);
      dbHelper.removeNormalAlbums(deletedList);

      manualAlbumList = Collections.synchronizedList(new ArrayList<AlbumItem>());
      listManualAlbum(false, false, null);
      return Completable.complete();
    }
  }

  // album sync status
  private Set<String> mDirtyAlbumIdSet;

  /**
   * Ids are turned into strings to match how the set stores them, for example 12 becomes "12".
   */
  private void setAlbumDirtyByVo(List<AlbumVo> modifiedAlbums) {
    List<String> modifiedIdList = new ArrayList<>();
    for (AlbumVo album : modifiedAlbums) {
      modifiedIdList.add(String.valueOf(album.getId()));
    }
    setAlbumDirty(modifiedIdList);
  }

  /**
   * Ids already in the set are ignored, because it is a set. The whole set is then saved again.
   */
  private void setAlbumDirty(List<String> list) {
    mDirtyAlbumIdSet.addAll(list);
    App.getContext().getSharedPreferences("setting_pref", Context.MODE_PRIVATE).edit()
            .putStringSet(PREF_KEY_DIRTY_LIST, mDirtyAlbumIdSet)
            .apply();
  }

  /**
   * The id must be in the same decimal string form used by setAlbumDirtyByVo.
   */
  boolean isAlbumDirty(String id) {
    boolean requireSync = mDirtyAlbumIdSet.contains(id);
    return requireSync;
  }

  /**
   * Removing an id that is not present still rewrites the stored set.
   */
  void unsetAlbumDirty(String id) {
    mDirtyAlbumIdSet.remove(id);
    App.getContext().getSharedPreferences("setting_pref", Context.MODE_PRIVATE).edit()
            .putStringSet(PREF_KEY_DIRTY_LIST, mDirtyAlbumIdSet)
            .apply();
  }

  /**
   * Fetches one album from the server on io, saves it to the database on io, and only then merges
   * it into the cached list on ui. Server errors are swallowed, so nothing is published when the
   * fetch fails.
   */
  public void getManualAlbumItem(final int albumId) {
    final List<Integer> albumIdList = new ArrayList<>();
    albumIdList.add(albumId);
    Single.defer(new Callable<SingleSource<List<AlbumItem>>>() {
      @Override
      public SingleSource<List<AlbumItem>> call() throws Exception {
        return ConnectionManager.getInstance().getManualAlbumItems(albumIdList);
      }
    })
            .subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.ui())
            .subscribe(new Consumer<List<AlbumItem>>() {
              @Override
              public void accept(final List<AlbumItem> albumItems) throws Exception {
                Completable completable = Completable.defer(new Callable<CompletableSource>() {
                  @Override
                  public CompletableSource call() throws Exception {
                    return dbHelper.addNormalAlbums(albumItems).toCompletable();
                  }
                });
                completable
                        .subscribeOn(SchedulerProvider.io())
                        .observeOn(SchedulerProvider.ui())
                        .subscribe(new Action() {
                          @Override
                          public void run() throws Exception {
                            mergeAlbumItems(albumItems);
                          }
                        });
              }
            }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
              }
            });
  }

  /**
   * Wraps a single album in a list so both paths share one merge.
   */
  public void mergeAlbumItems(final AlbumItem albumItem) {
    final List<AlbumItem> albumItems = new ArrayList<>();
    albumItems.add(albumItem);
    mergeAlbumItems(albumItems);
  }

  /**
   * Works on a copy of the cached list. Each incoming album that is not temporarily shared
   * replaces any equal entry (by AlbumItem.equals) and is appended. Every incoming album, shared
   * or not, is put into AlbumContentCache. The copy is then sorted by the preferences:
   * "start_time" sorts by start time, any other value by id, and "desc" reverses the direction.
   * The new list is published on ui together with a sticky update event.
   */
  public void mergeAlbumItems(final List<AlbumItem> albumItems) {
    Completable completable = Completable.defer(new Callable<CompletableSource>() {
      @Override
      public CompletableSource call() throws Exception {
        final List<AlbumItem> merged = new ArrayList<>(manualAlbumList);
        for (AlbumItem item : albumItems) {
          // Temporarily shared albums are cached for content lookup but never enter the manual
          // list.
          if (!item.isTemporaryShared()) {
            // Only the first equal entry is removed. The appended item is then placed by the sort
            // that follows.
            if (merged.contains(item)) {
              merged.remove(item);
            }
            merged.add(item);
          }
          AlbumContentCache.getInstance().put(String.valueOf(item.getId()), item);
        }
        final SharedPreferences pref = App.getContext().getSharedPreferences("setting_pref", Context.MODE_PRIVATE);
        // A missing preference reads as "", which falls through to id order.
        final boolean orderByStartTime = pref.getString("normal_album_sort_by", "").equals("start_time");
        final boolean descending = pref.getString("normal_album_sort_direction", "").equals("desc");
        // The sort runs on the io thread over a private copy, which then replaces manualAlbumList.
        Collections.sort(merged, new Comparator<AlbumItem>() {
          @Override
          public int compare(AlbumItem item1, AlbumItem item2) {
            // Equal start times fall back to higher id first, whatever the direction. For
            // ascending start time, A(id 3, 100), B(id 5, 100) and C(id 1, 50) sort as C, B, A,
            // because compare(A, B) returns 5 - 3 = 2.
            if (orderByStartTime) {
              long diffTime = descending ? item2.getStartTime() - item1.getStartTime() : item1.getStartTime() - item2.getStartTime();
              if (diffTime > 0) {
                return 1;
              } else if (diffTime < 0) {
                return -1;
              } else {
                return item2.getId() - item1.getId();
              }
            } else {
              return descending ? item2.getId() - item1.getId() : item1.getId() - item2.getId();
            }
          }
        });
        // Only the reference is swapped. Observables built earlier with startWith still hold the
        // previous list.
        manualAlbumList = Collections.synchronizedList(merged);
        return Completable.complete();
      }
    });
    completable
            .subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.ui())
            .subscribe(new Action() {
              @Override
              public void run() throws Exception {
                mSubjectManualAlbum.onNext(manualAlbumList);
                EventBus.getDefault().postSticky(AlbumContentEvent.upadateInfo());
              }

            });
  }

  /**
   * First updates the album diff version, then requests the manual album list. This Completable
   * yields no list itself; listManualAlbum reads lists from the stream it subscribed to first. On
   * success the listener completes. A no-permission ApiException does not complete the listener.
   * Instead the fetch is retried whenever the session stream reports true. Any other error shows a
   * snackbar only if autoShowError is set, and then completes the listener.
   */
  private void fetchManualAlbumListFromServer(final boolean autoShowError, final ImageModel.OnCompleteListener onCompleteListener) {
    Completable.defer(() -> {
      return ConnectionManager.getInstance().updateDiffVersion(ConnectionManager.DiffTarget.ALBUM_ONLY).andThen(ConnectionManager.getInstance().fetchManualAlbumList());
    })
            .subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.ui())
            .subscribe(() -> {
              Log.d(AlbumModel.class.getSimpleName(), "Fetch manual album list complete.");
              handleComplete(onCompleteListener);
            }, throwable -> {
              if (throwable instanceof ApiException) {
                ApiException apiError = (ApiException) throwable;
                if (ApiException.isNoPermissionError(apiError.getErrorCode())) {
                  // Any earlier session watcher is disposed first, so at most one retry watcher
                  // exists.
                  if (sessionValidDisposible != null) {
                    sessionValidDisposible.dispose();
                    sessionValidDisposible = null;
                  }
                  sessionValidDisposible = ConnectionManager.getInstance().getSessionValidObservable().subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean valid) throws Exception {
                      // A false value waits for the next emission instead of retrying.
                      if (!valid) {
                        return;
                      }
                      fetchManualAlbumListFromServer(autoShowError, onCompleteListener);
                    }
                  });
                } else {
                  if (autoShowError) {
                    SnackbarHelper.showError(App.getContext(), apiError);
                  }
                  handleComplete(onCompleteListener);
                }
              } else {
                if (autoShowError) {
                  SnackbarHelper.showError(App.getContext(), throwable);
                }
                handleComplete(onCompleteListener);
              }
            });
  }

  /**
   * Deferring turns the IOException that deleteAlbumCompletable may throw into an error signal,
   * which reaches the snackbar consumer on ui. Success posts a non-sticky remove event.
   */
  public void deleteManualAlbum(final AlbumItem item) {
    Completable completable = Completable.defer(new Callable<CompletableSource>() {
      @Override
      public CompletableSource call() throws Exception {
        return deleteAlbumCompletable(item);
      }
    });
    completable
            .subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.ui())
            .subscribe(new Action() {
              @Override
              public void run() throws Exception {
                EventBus.getDefault().post(AlbumContentEvent.removeInfo());
              }
            }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                SnackbarHelper.showError(App.getContext(), throwable);
              }
            });
  }

  /**
   * concatWith runs the steps in order and each waits for the one before: server delete, database
   * row removal, content removal, then the in-memory update. A failing step stops the chain, so
   * local data stays when the server delete fails. The chain emits nothing on mSubjectManualAlbum.
   */
  public Completable deleteAlbumCompletable(final AlbumItem item) throws IOException {
    List<Integer> albumIdList = new ArrayList<>();
    albumIdList.add(item.getId());
    Completable completable = ConnectionManager.getInstance().deleteAlbum(albumIdList)
            .concatWith(dbHelper.removeNormalAlbums(albumIdList))
            .concatWith(dbHelper.clearNormalAlbumContent(item.getId()))
            .concatWith(Completable.defer(() -> {
              // The shown list is replaced by a copy, as this runs on the io thread.
              manualAlbumList = Collections.synchronizedList(new ArrayList<>(manualAlbumList));
              // Removal uses AlbumItem.equals. An album that is not in the list leaves it
              // unchanged.
              manualAlbumList.remove(item);
              // Runs an album-only diff update that shows errors and has no completion listener.
              ImageModel.getInstance().updateDiff(ConnectionManager.DiffTarget.ALBUM_ONLY, true, null);
              return Completable.complete();
            }));
    return completable;
  }

  /**
   * The cached list is captured when this method is called.
   */
  public Observable<List<ImageGroupItem>> getImageGroupObservable() {
    return mSubjectImageGroup.startWith(mImageGroupList);
  }

  /**
   * Type 0 is people. With isShowModel false, results are neither saved nor published on the
   * subject, but doOnNext still loads them into PersonModel.
   */
  public Observable<List<ImageGroupItem>> loadPersonModel() {
    return listCategory(0, false, false);
  }

  /**
   * Defaults isShowModel to true.
   */
  public Observable<List<ImageGroupItem>> listCategory(final int type, final boolean isForce) {
    return listCategory(type, isForce, true);
  }

  /**
   * Defaults to ConnectionManager.ALBUM_LIST_MAX items and includes non-shared items.
   */
  public Observable<List<ImageGroupItem>> listCategory(final int type, final boolean isForce, boolean isShowModel) {
    return listCategory(type, isForce, isShowModel, ConnectionManager.ALBUM_LIST_MAX, true);
  }

  /**
   * Reads the database on io. With no rows it emits the network list, or the empty rows if the
   * network fails. With rows and no force it emits the rows only. With rows and force it emits the
   * rows first and then the network list. Only network results are flagged for saving, and they
   * replace the group table when isShowModel is set. For example, forced people with three stored
   * rows emit those three, then the server's list. Type 0 lists are sorted by PersonModel and
   * loaded into it.
   */
  public Observable<List<ImageGroupItem>> listCategory(final int type, final boolean isForce, boolean isShowModel, int albumSizeMax, boolean fetchNonShareItem) {
    return Observable.defer(() -> dbHelper.queryImageGroups(type, albumSizeMax).toObservable())
            .subscribeOn(SchedulerProvider.io())
            .flatMap(imageGroupItems -> {
              if (imageGroupItems.isEmpty() || isForce) {
                Observable<Pair<List<ImageGroupItem>, Boolean>> netWorkObservable = ConnectionManager.getInstance()
                        .fetchImageGroupList(type, albumSizeMax, fetchNonShareItem)
                        .toObservable()
                        .map(items -> new Pair<>(items, true))
                        .onErrorReturn(e -> new Pair<>(imageGroupItems, false));

                if (imageGroupItems.isEmpty()) {
                  return netWorkObservable;
                } else {
                  // 如果資料庫已經有資料，要塞一筆進去，影響後續流程
                  netWorkObservable = netWorkObservable.startWith(new Pair<>(imageGroupItems, false));
                  return netWorkObservable;
                }
              } else {
                return Observable.just(new Pair<>(imageGroupItems, false));
              }
            })
            .map(pair -> {
              List<ImageGroupItem> imageGroupItems = pair.first;

              if (type == 0) {
                // Sorts the people list that is emitted downstream.
                PersonModel.getInstance().sortPeople(imageGroupItems);
              }
              return pair;
            })
            .map(pair -> {
              List<ImageGroupItem> imageGroupItems = pair.first;
              boolean isFetchOnline = pair.second;

              if (isFetchOnline && isShowModel) {
                // Clear and insert run in sequence through concatWith, with no scheduler of their
                // own.
                dbHelper.clearImageGroup(type)
                        .concatWith(dbHelper.addImageGroups(type, imageGroupItems))
                        .subscribe();
              }
              return imageGroupItems;
            })
            .doOnNext(imageGroupItems -> {
              if (type == 0) {
                addToPersonModel(imageGroupItems);
              }

              if (isShowModel) {
                mImageGroupList = imageGroupItems;
                mSubjectImageGroup.onNext(imageGroupItems);
              }
            })
            .observeOn(SchedulerProvider.ui());
  }

  /**
   * Runs on io. PersonModel is cleared before the new people are added, so people no longer
   * present do not remain. It is then marked as loaded and a person update event is posted.
   */
  public void addToPersonModel(final List<ImageGroupItem> imageGroupItems) {
    Completable.defer(new Callable<CompletableSource>() {
      @Override
      public CompletableSource call() throws Exception {
        PersonModel.getInstance().clearData();
        PersonModel.getInstance().putPersons(imageGroupItems);
        PersonModel.getInstance().setLoadFirstData(true);
        EventBus.getDefault().post(PersonEvent.upadatePersonAll());
        return Completable.complete();
      }
    })
            .subscribeOn(SchedulerProvider.io())
            .subscribe();

  }

  /**
   * Group type 0 in the database is people.
   */
  public Completable updatePerson(ImageGroupItem person) {
    return dbHelper.updateImageGroup(0, person);
  }

  public Completable removePerson(List<Integer> personIds) {
    return dbHelper.removeImageGroup(0, personIds);
  }

  /**
   * Prepends the cached smart-album content captured at call time.
   */
  public Observable<List<AlbumItem>> getSmartContentAlbumObservable() {
    return mSubjectManualAlbumByCategory.startWith(manualAlbumByCategoryList);
  }


  /**
   * Publishes the database content for the category first, even when it is empty. With no rows or
   * a forced call it replaces the server-stream listener, so results are written for this call's
   * category. It then starts the server fetch and completes the listener when the fetch finishes.
   * Errors from either the database read or the fetch show a snackbar only if autoShowError is
   * set, and the listener is always completed.
   */
  public void listSmartContentAlbum(final int categoryType, final int categoryId,
                                    final boolean isForce, final boolean autoShowError,
                                    final ImageModel.OnCompleteListener onCompleteListener) {
    Single.defer(new Callable<SingleSource<List<AlbumItem>>>() {
      @Override
      public SingleSource<List<AlbumItem>> call() throws Exception {
        return dbHelper.querySmartAlbumContents(categoryType, categoryId);
      }
    })
            .subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.ui())
            .subscribe(albumItems -> {
              manualAlbumByCategoryList = albumItems;
              mSubjectManualAlbumByCategory.onNext(albumItems);

              if (albumItems.size() == 0 || isForce) {
                if (mDisposableAlbumListByCategoryFromServer != null) {
                  mDisposableAlbumListByCategoryFromServer.dispose();
                  mDisposableAlbumListByCategoryFromServer = null;
                }
                mDisposableAlbumListByCategoryFromServer = ConnectionManager.getInstance()
                        .getFetchManualAlbumByCategoryObservable()
                        .subscribe(items -> {
                              // Clears the category's stored content before the new items are
                              // added. The insert is not awaited before the cache and subject are
                              // updated.
                              dbHelper.clearSmartAlbumContent(categoryType, categoryId)
                                      .subscribeOn(SchedulerProvider.io())
                                      .subscribe(() -> {
                                        dbHelper.addSmartAlbumContents(categoryType, categoryId, items)
                                                .subscribeOn(SchedulerProvider.io())
                                                .subscribe();

                                        manualAlbumByCategoryList = items;
                                        mSubjectManualAlbumByCategory.onNext(items);
                                      });
                            }
                        );

                Completable.defer(() -> ConnectionManager.getInstance().fetchManualAlbumList(categoryType, categoryId))
                        .subscribeOn(SchedulerProvider.io())
                        .observeOn(SchedulerProvider.ui())
                        .subscribe(() -> handleComplete(onCompleteListener), throwable -> {
                          if (autoShowError)
                            SnackbarHelper.showError(App.getContext(), throwable);
                          handleComplete(onCompleteListener);
                        });

              } else {
                handleComplete(onCompleteListener);
              }
            }, throwable -> {
              if (autoShowError)
                SnackbarHelper.showError(App.getContext(), throwable);
              handleComplete(onCompleteListener);
            });
  }

  public Single<List<SearchHistoryItem>> listSearchSuggestionFromAlbum(String keyword) {
    return dbHelper.listSearchSuggestionFromAlbum(keyword);
  }

  public Single<List<SearchHistoryItem>> listSearchSuggestionFromSmartAlbum(String keyword) {
    return dbHelper.listSearchSuggestionFromSmartAlbum(keyword);
  }

  public Observable<List<AlbumItem>> getSearchAlbumObservable() {
    return mSubjectSearchAlbums.startWith(searchAlbumList);
  }

  /**
   * Clears in place. The same object was handed to subscribers, so they see it empty too.
   */
  public void clearSearchList() {
    searchAlbumList.clear();
  }

  /**
   * Replaces any earlier search listener and empties the shared result list, then appends each
   * batch from the search stream and re-emits the whole list. For example, batches of 5 and then 3
   * emit the same list object holding 5 and then 8 items. Search errors always show a snackbar,
   * and the listener is completed either way.
   */
  public void searchListAlbum(String keyword, final ImageModel.OnCompleteListener onCompleteListener) {
    if (mDisposableAlbumListSearch != null) {
      mDisposableAlbumListSearch.dispose();
      mDisposableAlbumListSearch = null;
    }
    searchAlbumList.clear();
    mDisposableAlbumListSearch = ConnectionManager.getInstance()
            .getSearchListAlbumObservable()
            .subscribe(new Consumer<List<AlbumItem>>() {
              @Override
              public void accept(List<AlbumItem> albumItems) throws Exception {
                searchAlbumList.addAll(albumItems);
                mSubjectSearchAlbums.onNext(searchAlbumList);
              }
            });

    Completable.defer(() -> ConnectionManager.getInstance().searchListAlbum(keyword))
            .subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.ui())
            .subscribe(() -> handleComplete(onCompleteListener), throwable -> {
              SnackbarHelper.showError(App.getContext(), throwable);
              handleComplete(onCompleteListener);
            });
  }

  /**
   * Uses the same collection path as searchListAlbum. Here the 360 album list is fetched on io and
   * passed to updateSearchListAlbum. Results reach searchAlbumList only through the search stream
   * listener set up just before.
   */
  public void search360ListAlbum(final ImageModel.OnCompleteListener onCompleteListener) {
    if (mDisposableAlbumListSearch != null) {
      mDisposableAlbumListSearch.dispose();
      mDisposableAlbumListSearch = null;
    }
    searchAlbumList.clear();
    mDisposableAlbumListSearch = ConnectionManager.getInstance()
            .getSearchListAlbumObservable()
            .subscribe(new Consumer<List<AlbumItem>>() {
              @Override
              public void accept(List<AlbumItem> albumItems) throws Exception {
                searchAlbumList.addAll(albumItems);
                mSubjectSearchAlbums.onNext(searchAlbumList);
              }
            });

    Single.fromCallable(() -> ConnectionManager.getInstance().list360AlbumItems())
            .subscribeOn(SchedulerProvider.io())
            .map(albumList -> {
              ConnectionManager.getInstance().updateSearchListAlbum(albumList);
              return albumList;
            })
            .observeOn(SchedulerProvider.ui())
            .subscribe(albumList -> handleComplete(onCompleteListener), throwable -> {
              SnackbarHelper.showError(App.getContext(), throwable);
              handleComplete(onCompleteListener);
            });
  }

  /**
   * Same as search360ListAlbum, but fetches live album items.
   */
  public void searchLiveListAlbum(final ImageModel.OnCompleteListener onCompleteListener) {
    if (mDisposableAlbumListSearch != null) {
      mDisposableAlbumListSearch.dispose();
      mDisposableAlbumListSearch = null;
    }
    searchAlbumList.clear();
    mDisposableAlbumListSearch = ConnectionManager.getInstance()
            .getSearchListAlbumObservable()
            .subscribe(new Consumer<List<AlbumItem>>() {
              @Override
              public void accept(List<AlbumItem> albumItems) throws Exception {
                searchAlbumList.addAll(albumItems);
                mSubjectSearchAlbums.onNext(searchAlbumList);
              }
            });

    Single.fromCallable(() -> ConnectionManager.getInstance().listLiveAlbumItems())
            .subscribeOn(SchedulerProvider.io())
            .map(albumList -> {
              ConnectionManager.getInstance().updateSearchListAlbum(albumList);
              return albumList;
            })
            .observeOn(SchedulerProvider.ui())
            .subscribe(albumList -> handleComplete(onCompleteListener), throwable -> {
              SnackbarHelper.showError(App.getContext(), throwable);
              handleComplete(onCompleteListener);
            });
  }

  /**
   * Clears in place, so subscribers holding this list see it empty too.
   */
  public void clearImageGroupList() {
    mImageGroupList.clear();
  }

  /**
   * Delegates the show and hide id lists to the database helper.
   */
  public Completable saveShowHideStatusToDb(List<Integer> showIdList, List<Integer> hideIdList) {
    return dbHelper.saveShowHideStatusToDb(showIdList, hideIdList);
  }

  /**
   * Team library mode reads the key with the "team_" prefix. An unset flag reads as false.
   */
  public static boolean isConceptAlbumEnabled() {
    Context context = App.getContext();
    final SharedPreferences prefs = context.getSharedPreferences("setting_pref", Context.MODE_PRIVATE);
    String prefConceptKey = App.isInTeamLibMode() ? "team_enable_concept" : "enable_concept";

    return prefs.getBoolean(prefConceptKey, false);
  }

  /**
   * Uses the same team-mode key rule and false default, for geocoding.
   */
  public static boolean isGeoAlbumEnabled() {
    Context context = App.getContext();
    final SharedPreferences prefs = context.getSharedPreferences("setting_pref", Context.MODE_PRIVATE);
    String prefGeoKey = App.isInTeamLibMode() ? "team_enable_geocoding" : "enable_geocoding";

    return prefs.getBoolean(prefGeoKey, false);
  }

  /**
   * Uses the same team-mode key rule and false default, for people.
   */
  public static boolean isPersonAlbumEnabled() {
    Context context = App.getContext();
    final SharedPreferences prefs = context.getSharedPreferences("setting_pref", Context.MODE_PRIVATE);
    String prefPersonKey = App.isInTeamLibMode() ? "team_enable_person" : "enable_person";

    return prefs.getBoolean(prefPersonKey, false);
  }

  /**
   * Empties the synchronized list in place and re-emits it. The auto albums are marked dirty as
   * well. An empty cache makes the next non-forced listManualAlbum reload from the database.
   */
  public void clearAlbumLists() {
    manualAlbumList.clear();
    mIsAutoAlbumDirty = true;
    notifyManualAlbumChange();
  }

  /**
   * Not forced: it reloads from the database only when the cache is empty, and otherwise re-emits
   * the cached list.
   */
  public void initAlbumDataSet() {
    listManualAlbum(false, false, null);
  }

}
