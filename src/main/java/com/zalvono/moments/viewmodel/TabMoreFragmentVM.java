/*
 * Supplies the data-bound values for a tab showing the user profile, photo backup status and the
 * upload queue count. The profile is fetched on every onStart and on ProfileEvent action 0, and
 * TabMoreViewModelState carries it across recreation. The backup and upload getters read the
 * static managers each time they are called. Event-bus handlers on the main thread and a
 * preference listener call notifyPropertyChanged so that bound views read them again.
 * currentProgress is set from backup progress events and reset to 0 by the status getters in the
 * paused, error and completed states. The constructor registers on the event bus, and onDestroy
 * unregisters.
 */
package com.zalvono.moments.viewmodel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalvono.moments.App;
import com.zalvono.moments.BR;
import com.zalvono.moments.R;
import com.zalvono.moments.model.item.PersonProfileItem;
import com.zalvono.moments.mvvm.viewmodel.ViewModel;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.photobackup.PBConfig;
import com.zalvono.moments.photobackup.PBServiceEvent;
import com.zalvono.moments.upload.UploadItemEvent;
import com.zalvono.moments.upload.UploadTaskManager;
import com.zalvono.moments.util.EventBusHelper;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SynoLog;
import com.zalvono.moments.viewmodel.event.ProfileEvent;
import com.zalvono.syphotobackup.core.PBServiceManager;
import com.zalvono.syphotobackup.core.PBTaskManager;
import com.zalvono.syphotobackup.db.BackupQueueTable;
import com.zalvono.syphotobackup.util.ServiceStatus;

import io.reactivex.Single;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabMoreFragmentVM extends ViewModel implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String LOG_TAG = TabMoreFragmentVM.class.getSimpleName();
    private PersonProfileItem mPersonProfileItem;
    private ProgressDialog mProgressDialog;
    private int currentProgress;

    public TabMoreFragmentVM(@Nullable State savedInstance, Context context) {
        super(savedInstance, context);
        SynoLog.d(LOG_TAG, " onCreate " + this);
        mProgressDialog = new ProgressDialog(mContext);
        // The dialog cannot be dismissed by back or an outside touch, and it shows a spinner with
        // no percentage.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(mContext.getString(R.string.processing));
        // Registration is what lets the @Subscribe methods below receive events; it is undone in
        // onDestroy.
        EventBusHelper.register(this);
        // Lets a change to the backup-enabled preference refresh the status text.
        PBConfig.getDefaultSharedPreferences().registerOnSharedPreferenceChangeListener(TabMoreFragmentVM.this);

        // Restores the saved profile, so bindings have values until the fetch from onStart
        // completes.
        if (savedInstance instanceof TabMoreFragmentVM.TabMoreViewModelState) {
            TabMoreFragmentVM.TabMoreViewModelState state = (TabMoreFragmentVM.TabMoreViewModelState) savedInstance;
            this.mPersonProfileItem = state.profileItem;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Fetches the profile again on each start, so changes made elsewhere appear.
        getPersonProfile();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SynoLog.d(LOG_TAG, " onDestroy " + this);
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadItemEvent(@NonNull UploadItemEvent event) {
        // Properties that depend on the upload queue.
        notifyPropertyChanged(BR.uploadQueueTaskCount);
        notifyPropertyChanged(BR.showUploadQueueTaskCount);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileEvent(@NonNull ProfileEvent event) {
        int action = event.action();
        // Only action 0 reloads the profile; any other action is ignored.
        switch (action) {
            case 0:
                getPersonProfile();
                break;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other preference keys are ignored.
        if(key.equals("is_backup_activated"))
            notifyPropertyChanged(BR.photoBackupEnabledString);
    }

    public static void loadImage(SimpleDraweeView draweeView, String photoUrl) {
        // A null or empty URL is passed on as an empty string.
        if (TextUtils.isEmpty(photoUrl)) {
            draweeView.setImageURI("");
        } else {
            draweeView.setImageURI(photoUrl);
        }
    }

    @Bindable
    public String getPersonProfilePhotoUrl() {
        // With no profile loaded the URL is empty, so the initial is shown instead of a photo.
        if (mPersonProfileItem == null)
            return "";
        return mPersonProfileItem.getPhotoUrl();
    }
    @Bindable
    public boolean isShowAvatarInitail() {
        return TextUtils.isEmpty(getPersonProfilePhotoUrl());
    }

    @Bindable
    public String getAvatarInitail() {
        if (mPersonProfileItem == null)
            return "";
        return mPersonProfileItem.getAvatarInitial();
    }

    @Bindable
    public String getAccount() {
        return ConnectionManager.getInstance().getAccount();
    }

    @Bindable
    public String getUserInputAddress() {
        return ConnectionManager.getInstance().getUserInputAddress();
    }

    @Bindable
    public boolean isShowPhotoBackupImage() {
        return PBConfig.getBackupActivatedpref();
    }

    @Bindable
    public boolean isShowPhotoBackupStatusIcon() {
        // The status icon shows only when the backup queue is empty.
        return PBTaskManager.getQueueSize() > 0 ? false : true;
    }

    @Bindable
    public String getPhotoBackupImagePath() {
        // Uses the head of the backup queue; an empty queue gives an empty path.
        BackupQueueTable task = PBTaskManager.peek();
        if (task == null)
            return "";
        else
            return task.getUri().toString();
    }

    public static void loadPhotoBackupIcon(SimpleDraweeView draweeView, String photoBackupIconId) {
        // Only the PREPARING status counts as not completed. Example: PREPARING gives the waiting
        // icon, an error status gives the waiting icon, and any other status gives the completed
        // icon.
        boolean isCompleted = PBServiceManager.getStatus() == ServiceStatus.PREPARING ? false : true;
        boolean isError = PBServiceManager.getStatus().isError();
        int iconId = isCompleted && !isError ? R.drawable.icon_backup_completed : R.drawable.icon_backup_waiting;
        Glide.with(App.getContext()).load(iconId).crossFade(500)
                .fitCenter()
                .into(draweeView);
    }

    public static void loadPhotoBackupImage(SimpleDraweeView draweeView, String photoBackupImage) {
        // With an empty queue nothing is loaded and the view keeps its current image.
        if(PBTaskManager.getQueueSize() > 0) {
            Glide.with(App.getContext()).load(Uri.parse(photoBackupImage)).centerCrop().crossFade(500).into(draweeView);
        }
    }

    @Bindable
    public String getPhotoBackupEnabledString() {
        if (PBConfig.getBackupActivatedpref())
            return getBackupStatusString();
        else
            return mContext.getString(R.string.photo_backup_disabled);
    }

    @Bindable
    public String getPhotoBackupEnabledSubString() {
        if (PBConfig.getBackupActivatedpref())
            return getBackupStatusSubString();
        else
            return mContext.getString(R.string.tap_to_set_photo_backup);
    }

    @Bindable
    public int getPhotoBackupProgress(){
        return currentProgress;
    }

    private String getBackupStatusString() {
        ServiceStatus currentStatus = PBServiceManager.getStatus();
        // Error, suspended and reconnecting all map to the one suspended message before the queue
        // is checked.
        if (currentStatus.isError() || currentStatus.isStatusSuspended() || currentStatus == ServiceStatus.RECONNECTING) {
            return mContext.getString(R.string.upload_status_suspended);
        } else {
            if(PBTaskManager.getQueueSize() > 0) {
                // Team library mode picks the "to personal" form of the string.
                return mContext.getString(App.isInTeamLibMode() ? R.string.backup_to_personal_in_progress : R.string.backup_in_progress);
            } else {
                // An empty queue while preparing reports preparing rather than completed.
                if(currentStatus == ServiceStatus.PREPARING)
                    return mContext.getString(R.string.str_preparing);

                // Reaching the completed state resets progress to 0 as a side effect of this
                // getter, so the progress property is notified too.
                currentProgress = 0;
                notifyPropertyChanged(BR.photoBackupProgress);
                return mContext.getString(App.isInTeamLibMode() ? R.string.photo_backup_to_personal_completed : R.string.photo_backup_completed);
            }
        }
    }

    private String getBackupStatusSubString() {
        boolean isError = PBServiceManager.getStatus().isError();

        // Sub-text appears for a queue with no error or for a suspended service; every other state
        // falls back to the setup hint. Example: 3 queued, no error and not paused gives the
        // remaining-count string with 3.
        if((PBTaskManager.getQueueSize() > 0 && !isError) || PBServiceManager.getStatus().isStatusSuspended()) {
            // Only reachable when the service is suspended with an error.
            if (isError) {
                // reset progress
                currentProgress = 0;
                notifyPropertyChanged(BR.photoBackupProgress);
                if(PBServiceManager.getStatus().isStoragePermissionError()) {
                    String app_name = mContext.getString(R.string.app_name);
                    // Both placeholders {0} and {1} are filled with the app name.
                    String message = mContext.getString(R.string.str_error_turnon_location_service).replace("{0}", app_name);
                    return message.replace("{1}", app_name);
                }
                return PBServiceManager.getStatusDescription();
            }

            boolean isPaused = PBServiceManager.isPaused();
            boolean isNoWifi = PBServiceManager.getStatus().isNoWifi();
            boolean isNoNetwork = PBServiceManager.getStatus().isNoNetwork();
            boolean isNoCharge = PBServiceManager.getStatus().isNoCharge();
            String message;
            if (isPaused) {
                // Starts from the service description, which is replaced by the first that holds
                // of no network, no Wi-Fi or no charge, in that order.
                message = PBServiceManager.getStatusDescription();

                if (isNoNetwork)
                    message = mContext.getString(R.string.upload_status_no_network);
                else if (isNoWifi)
                    message = mContext.getString(R.string.upload_status_no_wifi);
                else if (isNoCharge)
                    message = mContext.getString(R.string.upload_status_no_charge);

                // reset progress
                currentProgress = 0;
                notifyPropertyChanged(BR.photoBackupProgress);

                return message;
            } else {
                int uploadQueueSize = PBTaskManager.getQueueSize();
                // {0} is replaced with the live queue size.
                message = mContext.getString(R.string.str_remain_photo_count).replace("{0}", String.valueOf(uploadQueueSize));
            }
            return message;
        } else {
            return mContext.getString(R.string.tap_to_set_photo_backup);
        }
    }

    @Bindable
    public String getUploadQueueTaskCount() {
        return String.valueOf(UploadTaskManager.getInstance().getUnCompleteNum());
    }

    @Bindable
    public boolean isShowUploadQueueTaskCount() {
        return UploadTaskManager.getInstance().getUnCompleteNum() > 0 ? true : false;
    }

    private void getPersonProfile() {
        // defer runs the fetch on the io scheduler; errors are swallowed, so the previous profile
        // stays shown.
        Single.defer(() -> ConnectionManager.getInstance().getPersonProfile())
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(item -> {
                    mPersonProfileItem = item;
                    // notifyChange re-reads every binding, since the name, photo and initial all
                    // depend on the profile.
                    TabMoreFragmentVM.this.notifyChange();
                }, throwable -> {

                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPBServiceEvent(@NonNull PBServiceEvent event) {
        int action = event.action();
        switch (action) {
            // Actions 0 and 2 refresh the backup views only while the service is not STARTED.
            case 0:
            case 2:
                if(PBServiceManager.getStatus() != ServiceStatus.STARTED)
                    notifyPhotoBackupChanged();
                break;
            case 1:
                currentProgress = event.getProgress();
                // Caps progress. Example: an event reporting 130 is stored as 100.
                if(currentProgress >= 100) {
                    currentProgress = 100;
                }
                notifyPhotoBackupChanged();
                break;
        }
    }

    public void notifyPhotoBackupChanged() {
        // Notifies all six backup-related properties, so one event updates the whole backup row.
        notifyPropertyChanged(BR.photoBackupEnabledString);
        notifyPropertyChanged(BR.photoBackupEnabledSubString);
        notifyPropertyChanged(BR.showPhotoBackupImage);
        notifyPropertyChanged(BR.photoBackupProgress);
        notifyPropertyChanged(BR.showPhotoBackupStatusIcon);
        notifyPropertyChanged(BR.photoBackupImagePath);
    }

    protected static class TabMoreViewModelState extends State {
        public static Parcelable.Creator<TabMoreViewModelState> CREATOR =
                new Parcelable.Creator<TabMoreViewModelState>() {
                    @Override
                    public TabMoreViewModelState createFromParcel(Parcel source) {
                        return new TabMoreViewModelState(source);
                    }

                    @Override
                    public TabMoreViewModelState[] newArray(int size) {
                        return new TabMoreViewModelState[size];
                    }
                };
        /**
         * The only field added to the base state; it is written as a Serializable.
         */
        private PersonProfileItem profileItem;

        public TabMoreViewModelState(TabMoreFragmentVM viewModel) {
            super(viewModel);

            this.profileItem = viewModel.mPersonProfileItem;
        }

        public TabMoreViewModelState(Parcel in) {
            super(in);

            // Must read in the same order as writeToParcel: base fields first, then the profile.
            this.profileItem = (PersonProfileItem) in.readSerializable();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeSerializable(this.profileItem);
        }
    }

    @Override
    public TabMoreViewModelState getInstanceState() {
        // Takes a snapshot of the current profile, which is null if no fetch or restore has set
        // one.
        return new TabMoreViewModelState(this);
    }


}
