/*
 * Connects PBInitializeActivity's view fields and click methods to the views in its layout, and
 * tears those links down again. The constructor finds each required view by id, stores it in the
 * target's field with a type check, and puts debouncing click listeners on five views that forward
 * to the target's handlers, keeping those views in its own fields. unbind() nulls the target's
 * view fields and removes the listeners, and it can run only once.
 */
package com.zalvono.moments.photobackup.ui;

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
     * Set to null by unbind, which makes a second unbind fail.
     */
    private PBInitializeActivity target;

    /**
     * Views that carry click listeners, kept so unbind can remove them.
     */
    private View view7f0a00d4;
    private View view7f0a0396;
    private View view7f0a0395;
    private View view7f0a0394;
    private View view7f0a0092;

    public PBInitializeActivity_ViewBinding(PBInitializeActivity target) {
        // Searches the whole window's decor view, so the layout must already be set, as onCreate
        // does before ButterKnife.bind.
        this(target, target.getWindow().getDecorView());
    }

    public PBInitializeActivity_ViewBinding(final PBInitializeActivity target, View source) {
        this.target = target;

        View view;
        // A missing view or one of the wrong type makes the lookup fail with an error naming the
        // field.
        target.rgRecoverSetting = Utils.findRequiredViewAsType(source, R.id.rg_recover_settings, "field 'rgRecoverSetting'", RadioGroup.class);
        target.rbRestore = Utils.findRequiredViewAsType(source, R.id.rb_restore, "field 'rbRestore'", RadioButton.class);
        target.rbFromNow = Utils.findRequiredViewAsType(source, R.id.rb_from_now, "field 'rbFromNow'", RadioButton.class);
        target.rbUploadAll = Utils.findRequiredViewAsType(source, R.id.rb_upload_all, "field 'rbUploadAll'", RadioButton.class);
        // This view is both stored in a field and given a click handler, so the folder row can be
        // enabled or disabled and still open the source dialog.
        view = Utils.findRequiredView(source, R.id.choose_folder_layout, "field 'changeFolderLayout' and method 'onClickChangeSrc'");
        target.changeFolderLayout = view;
        view7f0a00d4 = view;
        // The debouncing listener ignores rapid repeat clicks, so a double tap opens the dialog
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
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
        // The row views, not the checkboxes, get the handlers; the handlers toggle the checkboxes.
        view = Utils.findRequiredView(source, R.id.upload_only_wifi, "method 'onCLickUploadOnlyWifi'");
        view7f0a0396 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCLickUploadOnlyWifi();
            }
        });
        view = Utils.findRequiredView(source, R.id.upload_only_photo, "method 'onCLickUploadOnlyPhoto'");
        view7f0a0395 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCLickUploadOnlyPhoto();
            }
        });
        view = Utils.findRequiredView(source, R.id.upload_only_charge, "method 'onCLickUploadOnlyCharge'");
        view7f0a0394 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCLickUploadOnlyCharge();
            }
        });
        view = Utils.findRequiredView(source, R.id.backup_with_duplicate_file_layout, "method 'onClickDuplicateRule'");
        view7f0a0092 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickDuplicateRule();
            }
        });
    }

    @Override
    public void unbind() {
        // Reading the target into a local lets the field be cleared first, so a repeated call
        // throws instead of unbinding twice.
        PBInitializeActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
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

        // Removing the listeners stops these views from holding the activity through their
        // handlers.
        view7f0a00d4.setOnClickListener(null);
        view7f0a00d4 = null;
        view7f0a0396.setOnClickListener(null);
        view7f0a0396 = null;
        view7f0a0395.setOnClickListener(null);
        view7f0a0395 = null;
        view7f0a0394.setOnClickListener(null);
        view7f0a0394 = null;
        view7f0a0092.setOnClickListener(null);
        view7f0a0092 = null;
    }
}
