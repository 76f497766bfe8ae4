/*
 * Stores the device's accept-language string in a private preferences file and compares it with
 * the current one on each check. When they differ, it posts a language event and looks up photo
 * ids that have no data for the new language. For those ids it subscribes to the connection
 * manager's update subject, which writes each incoming batch to the database, and then requests
 * updates. When that request completes, it drops the subject subscription, saves the new language
 * and posts the event again. A check finds no change until saveCurrentLanguage has stored a value
 * at least once.
 */
package com.zalvono.moments.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalvono.moments.model.ImageModel;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.viewmodel.event.LanguageUpdateEvent;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Remembers the language used last time and, when the device language has changed,
 * refreshes the photo items that have no data for the current language.
 */
public class LanguageCheckUtil {

    private static String LOG_TAG = "LanguageCheckUtil";

    public static final String PREF_FILE_NAME = "language_pref_file";
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_FIRST = "first";

    /**
     * Holds the subscription to the update-photo-items subject from the inner subscribe until the
     * outer success or error handler disposes it; being static, an overlapping second check
     * overwrites it.
     */
    static Disposable mDisposableUpdatePhotoItems;

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * An empty stored value (the default when nothing was saved) counts as no change; otherwise
     * any difference from the current accept-language string, such as stored A versus current B,
     * returns true.
     */
    public static boolean isLanguageChange(Context context) {
        String oldlnaguage = getPrefs(context).getString(KEY_LANGUAGE, "");
        if (TextUtils.isEmpty(oldlnaguage)) {
            return false;
        }

        return !oldlnaguage.equals(Utils.getCurrentLocaleAcceptLanguage()) ;
    }

    public static void saveCurrentLanguage(Context context) {
        SynoLog.d(LOG_TAG," saveCurrentLanguage ");
        SharedPreferences prefs = getPrefs(context);
        String language = Utils.getCurrentLocaleAcceptLanguage();

        // apply writes asynchronously, so the value is visible to later getString calls at once
        // but reaches disk in the background.
        prefs.edit().putString(LanguageCheckUtil.KEY_LANGUAGE, language).apply();
    }

    public static void checkLanguageAndGetPhotoAddress(final Context context) {
        boolean isLanguageChange = isLanguageChange(context);
        SynoLog.d(LOG_TAG," checkLanguageAndGetPhotoAddress isLanguageChange: "+  isLanguageChange);
        if (!isLanguageChange) {
            return;
        }

        // First of two posts of the same event: this one signals that a refresh has started, the
        // one after success signals it has finished.
        EventBus.getDefault().post(LanguageUpdateEvent.upadateLanguage());

        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter e) throws Exception {
                SynoLog.d(LOG_TAG," GetPhotoAddress ");
                String language = Utils.getCurrentLocaleAcceptLanguage();
                List<Integer> photoIds = ImageModel.getInstance().photoIdListWithoutLanguage(language);
                // With an empty list the emitter completes at once, so the new language is saved
                // without any network request.
                if (photoIds.size() > 0) {
                    // The subject is subscribed before the update request is made, so batches it
                    // emits for that request reach this listener.
                    mDisposableUpdatePhotoItems = ConnectionManager.getInstance().getUpdatePhotoItemsSubject()
                        .subscribe(
                            items -> {
                                SynoLog.d(LOG_TAG, " subscribe updatePhotoItems accept item size = " + items.size() +
                                                  " , first item id = " + (items.size() >0 ? items.get(0).getId() : "null"));
                                // Each batch is saved on the io scheduler; the returned stream is
                                // only subscribed to, and its result is not observed.
                                ImageModel.getInstance().addItemsToDb(items)
                                        .subscribeOn(SchedulerProvider.io())
                                        .subscribe();
                            }, throwable -> { }
                    );

                    // Only this request's completion calls e.onComplete; its error handler just
                    // logs and leaves the emitter untouched.
                    ConnectionManager.getInstance().updatePhotoItems(photoIds)
                            .subscribeOn(SchedulerProvider.ui())
                            .subscribe(
                                    () -> {
                                        SynoLog.d(LOG_TAG, " updatePhotoItems complete");
                                        e.onComplete();
                                    },
                                    throwable -> {
                                        SynoLog.d(LOG_TAG, " updatePhotoItems onError");
                                    }
                            );
                } else {
                    e.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    () -> {
                        SynoLog.d(LOG_TAG, " language update success");
                        if (mDisposableUpdatePhotoItems != null) {
                            mDisposableUpdatePhotoItems.dispose();
                        }
                        // Saving only on success leaves the old language stored after a failure,
                        // so the next check sees the change again and retries.
                        saveCurrentLanguage(context);
                        EventBus.getDefault().post(LanguageUpdateEvent.upadateLanguage());
                    },
                    throwable -> {
                        SynoLog.d(LOG_TAG, " language update fail");
                        // On failure the language is not saved and no second event is posted.
                        if (mDisposableUpdatePhotoItems != null) {
                            mDisposableUpdatePhotoItems.dispose();
                        }
                    }
                );
    }
}
