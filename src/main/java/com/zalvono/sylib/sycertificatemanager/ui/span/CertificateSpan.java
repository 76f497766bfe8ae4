/*
 * Shows a clickable run of text in the library's primary color, without underline, and on click
 * opens the given certificate-management activity with one certificate's details packed as Intent
 * extras. The constructor stores the activity, the target class and the certificate item. onClick
 * uses them only while the activity is neither finishing nor destroyed, so a tap that arrives
 * after the screen has closed does nothing. The extras use CertificateInfoFragment's argument
 * keys, so the opened screen can present this one certificate.
 */
package com.zalvono.sylib.sycertificatemanager.ui.span;

import android.app.Activity;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zalvono.sylib.sycertificatemanager.CertificateItem;
import com.zalvono.sylib.sycertificatemanager.R;
import com.zalvono.sylib.sycertificatemanager.ui.activity.AbstractCertificateManageActivity;
import com.zalvono.sylib.sycertificatemanager.ui.fragment.CertificateInfoFragment;
import com.zalvono.sylib.sycertificatemanager.util.TimeUtil;

public class CertificateSpan extends ClickableSpan {

    /**
     * Launching context: its lifecycle state gates onClick, and its application context resolves
     * the link color.
     */
    private Activity mActivity;
    private Class<? extends AbstractCertificateManageActivity> mCertificateManageActivityClass;
    private CertificateItem mCertificateItem;

    public CertificateSpan(@NonNull Activity activity, @NonNull Class<? extends AbstractCertificateManageActivity> certificateManageActivityClass, @NonNull CertificateItem certificateItem) {
        mActivity = activity;
        mCertificateManageActivityClass = certificateManageActivityClass;
        mCertificateItem = certificateItem;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Replaces the link color set by the super call with the library's primary color, and
        // drops the underline.
        ds.setColor(ContextCompat.getColor(mActivity.getApplicationContext(), R.color.colorPrimary));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        // A click on a span that outlives its activity is ignored rather than starting an activity
        // from a finishing or destroyed one.
        if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
            if (mCertificateManageActivityClass != null && mCertificateItem != null) {
                Intent intent = new Intent(mActivity, mCertificateManageActivityClass);
                //common
                intent.putExtra("show_single_certificate_info", true);
                //data
                intent.putExtra(CertificateInfoFragment.ARGS_COMMON_NAME, mCertificateItem.getCommonName());
                intent.putExtra(CertificateInfoFragment.ARGS_AUTHORITHY, mCertificateItem.getAuthority());
                // Expiry is optional: when it is null no expire extra is written at all, so the
                // receiver must cope with the key being absent.
                if (mCertificateItem.getExpireAt() != null)
                    intent.putExtra(CertificateInfoFragment.ARGS_EXPIRE_AT, TimeUtil.getExpireDateTime(mCertificateItem.getExpireAt()));
                intent.putExtra(CertificateInfoFragment.ARGS_FINGERPRINT_SHA256, mCertificateItem.getSha256());
                intent.putExtra(CertificateInfoFragment.ARGS_FINGERPRINT_SHA1, mCertificateItem.getSha1());
                intent.putExtra(CertificateInfoFragment.ARGS_USER_INPUT_ADDRESS, mCertificateItem.getUserInputAddress());
                //ui option
                intent.putExtra(CertificateInfoFragment.ARGS_CAN_REMOVE, false);
                // ARGS_CAN_REMOVE is set to false just above, so the detail screen opened from
                // this link shows the certificate without a remove option.
                mActivity.startActivity(intent);
            }
        }
    }
}
