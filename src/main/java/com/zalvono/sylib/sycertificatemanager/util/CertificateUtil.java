/*
 * Turns certificate errors into a prompt for the user. handleCertificateError reacts only to the
 * host-mismatch and untrusted exceptions: it pulls out their CertificateItem and shows either an
 * AlertDialogHelper dialog (activity overloads) or a notification (context overload). The dialog
 * message carries two links built from string resources, a CertificateSpan to the certificate
 * detail screen and a CertificateURLSpan to the help URL. Accepting stores the certificate through
 * CertificateStorageManager and then calls trust(); declining calls unTrust(). A check for an
 * existing dialog fragment keeps a second dialog from opening while one is present.
 */
package com.zalvono.sylib.sycertificatemanager.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import androidx.core.app.NotificationCompat;

import com.zalvono.sylib.sycertificatemanager.CertificateItem;
import com.zalvono.sylib.sycertificatemanager.CertificateStorageManager;
import com.zalvono.sylib.sycertificatemanager.R;
import com.zalvono.sylib.sycertificatemanager.exceptions.CertificateHostNotMatchException;
import com.zalvono.sylib.sycertificatemanager.exceptions.CertificateUntrustedException;
import com.zalvono.sylib.sycertificatemanager.helper.NotificationHelper;
import com.zalvono.sylib.sycertificatemanager.model.NotificationAttribute;
import com.zalvono.sylib.sycertificatemanager.ui.activity.AbstractCertificateManageActivity;
import com.zalvono.sylib.sycertificatemanager.ui.span.CertificateSpan;
import com.zalvono.sylib.sycertificatemanager.ui.span.CertificateURLSpan;

import java.util.HashMap;

public class CertificateUtil {

    /**
     * Target of the second link in the dialog message, through CertificateURLSpan.
     */
    public static final String URL = "https://www.vendor.example/knowledgebase/DSM/tutorial/Network/How_to_enable_HTTPS_and_create_a_certificate_signing_request_on_your_NAS";
    /**
     * Any value works except -1, the AlertDialogHelper default, which would drop the click
     * callback and leave trust() and unTrust() uncalled.
     */
    private static final int REQUEST_CODE = 9487; // Any int
    private static final int NOTIFICATION_ID = 2541; // Any int

    /**
     * trust() runs after the certificate has been stored; unTrust() runs when the negative button
     * is pressed.
     */
    public interface CallBack {
        void trust();

        void unTrust();
    }

    /**
     * Returning 0 for either resource selects the default label for that button.
     */
    public interface ButtonCallBack {
        int getPositiveButtonRes();

        int getNegativeButtonRes();
    }

    /**
     * Passes a null ButtonCallBack, so the default accept and cancel labels are used.
     */
    public static void handleCertificateError(Throwable t, Activity activity, CallBack listener, Class<? extends AbstractCertificateManageActivity> certificateManageActivityClass) {
        handleCertificateError(t, activity, listener, null, certificateManageActivityClass);
    }

    public static void handleCertificateError(Throwable t, Activity activity, CallBack listener, ButtonCallBack buttonCallBack, Class<? extends AbstractCertificateManageActivity> certificateManageActivityClass) {
        // When the activity is going away, nothing is shown and the listener is never called.
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        // Any other throwable is ignored, with no dialog and no callback.
        if (t instanceof CertificateHostNotMatchException || t instanceof CertificateUntrustedException) {
            CertificateItem certificateItem = getCertificateItemFromError(t);
            showCertificateAlertDialogIfNecessary(activity, certificateItem, listener, buttonCallBack, certificateManageActivityClass);
        }
    }

    /**
     * Path for use without an activity: no lifecycle check, and the result is a notification
     * rather than a dialog.
     */
    public static void handleCertificateError(Throwable t, Context context, NotificationAttribute notificationAttribute) {
        if (t instanceof CertificateHostNotMatchException || t instanceof CertificateUntrustedException) {
            CertificateItem certificateItem = getCertificateItemFromError(t);
            showCertificateAlertNotification(context, certificateItem, notificationAttribute);
        }
    }

    /**
     * Returns null for any throwable that is neither of the two certificate exceptions.
     */
    private static CertificateItem getCertificateItemFromError(Throwable t) {
        CertificateItem certificateItem = null;
        if (t instanceof CertificateHostNotMatchException) {
            certificateItem = ((CertificateHostNotMatchException) t).getCertificateItem();
        } else if (t instanceof CertificateUntrustedException) {
            certificateItem = ((CertificateUntrustedException) t).getCertificateItem();
        }
        return certificateItem;
    }

    private static void showCertificateAlertDialogIfNecessary(Activity activity, final CertificateItem certificateItem, CallBack listener, ButtonCallBack buttonCallBack, Class<? extends AbstractCertificateManageActivity> certificateManageActivityClass) {
        // A null item means no dialog, and the listener is not called.
        if (certificateItem == null) {
            return;
        }

        // Only one dialog at a time: an error arriving while one is present is dropped, and its
        // listener hears nothing.
        if (isDialogAlreadyShown(activity)) {
            return;
        }

        final CertificateStorageManager manager = CertificateStorageManager.getInstance(activity.getApplicationContext());
        final CallBack callBack = listener;

        // A ButtonCallBack result is used only when non-zero; for example, getPositiveButtonRes()
        // returning 0 falls back to str_certificate_accept.
        int positiveBtnPiont = buttonCallBack != null && buttonCallBack.getPositiveButtonRes() != 0 ? buttonCallBack.getPositiveButtonRes() : R.string.str_certificate_accept;
        int negativeBtnPoint = buttonCallBack != null && buttonCallBack.getNegativeButtonRes() != 0 ? buttonCallBack.getNegativeButtonRes() : R.string.str_cancel;

        // Combined with setCancelable(false), the dialog closes only through its buttons, so the
        // user must choose one outcome.
        new AlertDialogHelper.Builder(activity, REQUEST_CODE)
                .setTitle(R.string.str_certificate_not_trust_alert_subject)
                .setMessage(getCertificateAlertMessage(activity, certificateItem, certificateManageActivityClass))
                .setPositiveButton(positiveBtnPiont)
                .setNegativeButton(negativeBtnPoint)
                .setCancelable(false)
                .setCallBack(new AlertDialogHelper.ClickCallbacks() {
                    @Override
                    public void onDialogButtonClicked(int requestCode, int type, HashMap<String, Object> data) {

                        // No neutral button is set, so only the two cases can arrive; default
                        // covers any other type.
                        switch (type) {
                            case AlertDialogHelper.TYPE_POSITIVE:
                                // The certificate is stored before trust() runs, so work started
                                // from trust() comes after it has been added.
                                if (manager != null) {
                                    manager.addTrustedCertificate(certificateItem);
                                }
                                if (callBack != null) {
                                    callBack.trust();
                                }
                                break;
                            case AlertDialogHelper.TYPE_NEGATIVE:
                                if (callBack != null) {
                                    callBack.unTrust();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                })
                .setFragmentManger(activity.getFragmentManager())
                .build()
                .show();
    }

    /**
     * Notification variant: title and text come from string resources, and the text is the
     * plain-string message, since a notification's text gets no clickable spans here.
     */
    private static void showCertificateAlertNotification(Context context, CertificateItem certificateItem, NotificationAttribute notificationAttribute) {
        final String NOTIFICATION_MESSAGE = context.getString(R.string.str_certificate_not_trust_alert_subject);
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setContentTitle(NOTIFICATION_MESSAGE)
                .setContentText(getCertificateAlertMessage(context, certificateItem));

        // Icon and tap Intent are applied only when the attribute supplies them; 0 and null leave
        // the builder's defaults.
        if (notificationAttribute.getSmallIcon() != 0) {
            notificationBuilder.setSmallIcon(notificationAttribute.getSmallIcon());
        }

        if (notificationAttribute.getIntent() != null) {
            notificationBuilder.setContentIntent(notificationAttribute.getIntent());
        }

        NotificationHelper.getInstance(context).showNotification(notificationBuilder, NOTIFICATION_ID);
    }

    /**
     * Plain-text message: a null item gives the generic SSL error string. Otherwise {0} becomes
     * the address and {1} and {2} become the two link labels. A null address makes String.replace
     * throw, which is caught, and "" is returned.
     */
    private static CharSequence getCertificateAlertMessage(Context context, CertificateItem certificateItem) {
        if (certificateItem == null) {
            String message = context.getString(R.string.error_ssl);
            return message;
        }
        try {
            final String address = certificateItem.getUserInputAddress();
            final String dialogContentForCertificate = context.getString(R.string.str_android_certificate_not_trust_alert_content);
            final String link1 = context.getString(R.string.str_view_certificate_detail);
            final String link2 = context.getString(R.string.str_how_to_create_trusted_certificate);

            String message = dialogContentForCertificate.replace("{0}", address)
                    .replace("{1}", link1)
                    .replace("{2}", link2);

            return message;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Spanned message for the dialog. The item is not null-checked here because the only caller
     * returns early on null.
     */
    private static CharSequence getCertificateAlertMessage(Activity activity, final CertificateItem certificateItem, Class<? extends AbstractCertificateManageActivity> certificateManageActivityClass) {
        final Context context = activity.getApplicationContext();
        final String address = certificateItem.getUserInputAddress();

        try {
            final String dialogContentForCertificate = context.getString(R.string.str_android_certificate_not_trust_alert_content);
            final String link1 = context.getString(R.string.str_view_certificate_detail);
            final String link2 = context.getString(R.string.str_how_to_create_trusted_certificate);

            final String message = dialogContentForCertificate.replace("{0}", address)
                    .replace("{1}", link1)
                    .replace("{2}", link2);

            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(message);

            // Each span covers the first occurrence of its label. For example, with message "Host
            // x. View details" and label "View details", start is 8 and end is 20. If a label is
            // missing, indexOf gives -1, setSpan throws, and the catch returns "".
            int start = message.indexOf(link1);
            int end = start + link1.length();
            stringBuilder.setSpan(new CertificateSpan(activity, certificateManageActivityClass, certificateItem), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            start = message.indexOf(link2);
            end = start + link2.length();
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at a span's edges out of the link.
            stringBuilder.setSpan(new CertificateURLSpan(URL, context), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return stringBuilder;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Looks for the tag AlertFragment.show uses, so any AlertDialogHelper dialog currently added,
     * not only a certificate one, blocks a new alert.
     */
    private static boolean isDialogAlreadyShown(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        if (fm != null) {
            Fragment fragment = fm.findFragmentByTag(AlertDialogHelper.AlertFragment.class.getSimpleName());
            if (fragment != null) {
                return true;
            }
        }
        return false;
    }
}
