/*
 * Keeps one shared list of users that a share can be granted to, and records which of them are
 * already chosen. Call setOriginUsers before listUsers so the fetched list can be pre-checked.
 * listUsers fetches users on the io scheduler, drops the current account, checks each user
 * matching an origin entry and gives avatar colours by position. It then posts a refresh event on
 * the ui scheduler. Screens read the result through getAllUsers or getCheckedUsers, which both use
 * the list the fetch filled in.
 */
package com.zalvono.moments.model;

import com.zalvono.moments.App;
import com.zalvono.moments.model.item.ShareRoleItem;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.util.AvatarUtil;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SnackbarHelper;
import com.zalvono.moments.viewmodel.event.ShareRoleEvent;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

public class ShareRoleModel {
    private static final String LOG_TAG = "ShareRoleModel";

    /**
     * Created lazily by getInstance and null until the first call.
     */
    private static ShareRoleModel instance;
    /**
     * Users who had access before this edit, matched with equals against the fetched list to
     * decide which entries start checked; when null or empty, nothing is pre-checked.
     */
    private List<ShareRoleItem> mOriginUsers;
    /**
     * Starts empty and is replaced as a whole by the fetched list, so a reference taken from
     * getAllUsers before a fetch finishes still points at the old list.
     */
    private List<ShareRoleItem> mAllUsers = new ArrayList<>();

    public static ShareRoleModel getInstance() {
        if (instance == null) {
            synchronized (ShareRoleModel.class) {
                if (instance == null) {
                    instance = new ShareRoleModel();
                }
            }
        }
        return instance;
    }

    public void setOriginUsers(List<ShareRoleItem> originUsers) {
        this.mOriginUsers = originUsers;
    }

    public List<ShareRoleItem> getOriginUsers() {
        return mOriginUsers;
    }

    /**
     * Returns the live list, so callers see and change the same checked flags that getCheckedUsers
     * reads.
     */
    public List<ShareRoleItem> getAllUsers() {
        return mAllUsers;
    }

    /**
     * Empties the current list in place; a later listUsers swaps in a new list anyway.
     */
    public void clearAllUsers() {
        mAllUsers.clear();
    }

    /**
     * Returns nothing; callers learn the outcome from the ShareRoleEvent posted on success or from
     * the error snackbar on failure.
     */
    public void listUsers() {
        Single
                .defer(new Callable<SingleSource<List<ShareRoleItem>>>() {
                    @Override
                    public SingleSource<List<ShareRoleItem>> call() throws Exception {
                        return ConnectionManager.getInstance().shareListUserGroup();
                    }
                })
                .subscribeOn(SchedulerProvider.io())
                .flatMap(new Function<List<ShareRoleItem>, SingleSource<List<ShareRoleItem>>>() {
                    @Override
                    public SingleSource<List<ShareRoleItem>> apply(List<ShareRoleItem> items) throws Exception {
                        // The fetched list becomes the model's list, so the checks and colours set
                        // below are visible through getAllUsers.
                        mAllUsers = items;

                        // Removes at most one entry whose name equals the signed-in account; the
                        // break stops at the first match.
                        Iterator<ShareRoleItem> iterator= mAllUsers.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().getName().equals(ConnectionManager.getInstance().getAccount())) {
                                iterator.remove(); // filter out myself
                                break;
                            }
                        }

                        // Each origin entry checks at most one equal user; for example, origin [A,
                        // C] against fetched [A, B, C] leaves A and C checked and B unchecked.
                        if (mOriginUsers != null && mOriginUsers.size() > 0) {
                            for (ShareRoleItem item : mOriginUsers) {
                                for (ShareRoleItem u : mAllUsers) {
                                    if (u.equals(item)) {
                                        u.setChecked(true);
                                        break;
                                    }
                                }
                            }
                        }

                        // Colours follow the index after the current account is removed, so a
                        // user's colour depends on their position in this particular result.
                        for (int i = 0; i < mAllUsers.size(); ++i) {
                            mAllUsers.get(i).setColorResId(AvatarUtil.avatarColorId(i));
                        }

                        // The list passes through unchanged; the subscriber only needs the signal
                        // that processing finished.
                        return Single.just(mAllUsers);
                    }
                })
                .observeOn(SchedulerProvider.ui())
                .subscribe(new Consumer<List<ShareRoleItem>>() {
                    @Override
                    public void accept(List<ShareRoleItem> shareRoleItems) throws Exception {
                        // send event to UI
                        EventBus.getDefault().post(ShareRoleEvent.refreshAll());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures from the fetch or from the processing above end here, on the ui
                        // scheduler.
                        SnackbarHelper.showError(App.getContext(), throwable);
                    }
                });
    }

    /**
     * Builds a new list on each call from the live flags, in fetch order; it is empty if nothing
     * has been fetched or checked.
     */
    public List<ShareRoleItem> getCheckedUsers() {
        List<ShareRoleItem> users = new ArrayList<>();
        for (ShareRoleItem item : mAllUsers) {
            if (item.isChecked()) {
                users.add(item);
            }
        }

        return users;
    }
}
