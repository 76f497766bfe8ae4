/*
 * Connects PBInitializeActivity's view fields to layout views by id and wires five clickable views
 * to the activity's click handlers through debouncing listeners. The constructor fills every field
 * and listener in one pass from a root view. unbind() reverses this once, nulling the fields and
 * detaching the listeners.
 */
package com.zalvono.moments.photobackup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvono.moments.R;

public class PBInitializeActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind(), so a second unbind() call finds it null and throws.
     */
    private PBInitializeActivity target;

    /**
     * Each clickable view is kept so unbind() can detach its listener.
     */
    private View view2131296406;
    private View view2131296931;
    private View view2131296930;
    private View view2131296929;
    private View view2131296351;

    @UiThread
    public PBInitializeActivity_ViewBinding(PBInitializeActivity target) {
        // Searches from the window's decor view, so the layout must already be set on the
        // activity.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PBInitializeActivity_ViewBinding(final PBInitializeActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup must find a view of the stated type; the description string names the field
        // or method in the error raised when it does not.
        target.rgRecoverSetting = Utils.findRequiredViewAsType(source, R.id.rg_recover_settings, "field 'rgRecoverSetting'", RadioGroup.class);
        target.rbRestore = Utils.findRequiredViewAsType(source, R.id.rb_restore, "field 'rbRestore'", RadioButton.class);
        target.rbFromNow = Utils.findRequiredViewAsType(source, R.id.rb_from_now, "field 'rbFromNow'", RadioButton.class);
        target.rbUploadAll = Utils.findRequiredViewAsType(source, R.id.rb_upload_all, "field 'rbUploadAll'", RadioButton.class);
        // This view serves both as the changeFolderLayout field and as the click target for
        // onClickChangeSrc.
        view = Utils.findRequiredView(source, R.id.choose_folder_layout, "field 'changeFolderLayout' and method 'onClickChangeSrc'");
        target.changeFolderLayout = view;
        view2131296406 = view;
        // Debouncing suppresses clicks that arrive in quick succession, so a double tap does not
        // open two dialogs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClickChangeSrc();
            }
        });
        target.configText = Utils.findRequiredViewAsType(source, R.id.src_config, "field 'configText'", TextView.class);
        target.tvLastUploadStat = Utils.findRequiredViewAsType(source, R.id.tv_last_upload_stat, "field 'tvLastUploadStat'", TextView.class);
        target.cbIsOnlyWifi = Utils.findRequiredViewAsType(source, R.id.cb_upload_only_wifi, "field 'cbIsOnlyWifi'", CheckBox.class);
        target.cbIsOnlyPhoto = Utils.findRequiredViewAsType(source, R.id.cb_upload_only_photo, "field 'cbIsOnlyPhoto'", CheckBox.class);
        target.cbIsOnlyCharge = Utils.findRequiredViewAsType(source, R.id.cb_upload_only_charge, "field 'cbIsOnlyCharge'", CheckBox.class);
        target.tvDuplicateFile = Utils.findRequiredViewAsType(source, R.id.tv_upload_with_duplicate_file, "field 'tvDuplicateFile'", TextView.class);
        // The three option rows and the duplicate-rule row are bound only for clicks and have no
        // field in the activity.
        view = Utils.findRequiredView(source, R.id.upload_only_wifi, "method 'onCLickUploadOnlyWifi'");
        view2131296931 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onCLickUploadOnlyWifi();
            }
        });
        view = Utils.findRequiredView(source, R.id.upload_only_photo, "method 'onCLickUploadOnlyPhoto'");
        view2131296930 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onCLickUploadOnlyPhoto();
            }
        });
        view = Utils.findRequiredView(source, R.id.upload_only_charge, "method 'onCLickUploadOnlyCharge'");
        view2131296929 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onCLickUploadOnlyCharge();
            }
        });
        view = Utils.findRequiredView(source, R.id.backup_with_duplicate_file_layout, "method 'onClickDuplicateRule'");
        view2131296351 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClickDuplicateRule();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is copied and then nulled first, so the state check rejects any later call.
        PBInitializeActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        target.rgRecoverSetting = null;
        target.rbRestore = null;
        target.rbFromNow = null;
        target.rbUploadAll = null;
        target.changeFolderLayout = null;
        target.configText = null;
        target.tvLastUploadStat = null;
        target.cbIsOnlyWifi = null;
        target.cbIsOnlyPhoto = null;
        target.cbIsOnlyCharge = null;
        target.tvDuplicateFile = null;

        // Detaching the listeners stops these views from calling into an activity that has been
        // unbound.
        view2131296406.setOnClickListener(null);
        view2131296406 = null;
        view2131296931.setOnClickListener(null);
        view2131296931 = null;
        view2131296930.setOnClickListener(null);
        view2131296930 = null;
        view2131296929.setOnClickListener(null);
        view2131296929 = null;
        view2131296351.setOnClickListener(null);
        view2131296351 = null;
    }
}
