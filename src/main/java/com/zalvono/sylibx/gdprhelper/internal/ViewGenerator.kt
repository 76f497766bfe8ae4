/*
 * Builds the consent dialog's content view and wires its buttons, links and scroll handling to the
 * app type that GDPRHelper reports for the context. All three buttons share one click listener. A
 * tap on an agree button while the text is not scrolled to the bottom only scrolls it further.
 * Other taps either show a follow-up alert or record the choice, restore the activity orientation,
 * notify the callbacks and dismiss the dialog. A scroll listener and a posted runnable keep the
 * button labels in step with the scroll position.
 */
package com.zalvono.sylibx.gdprhelper.internal

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zalvono.sylib.uiguideline.widget.IntroView
import com.zalvono.sylib.uiguideline.widget.SynoScrollView
import com.zalvono.sylibx.gdprhelper.AppType
import com.zalvono.sylibx.gdprhelper.GDPRHelper
import com.zalvono.sylibx.gdprhelper.R

internal object ViewGenerator {

    @Suppress("UNCHECKED_CAST")
    internal fun <T : View> findView(parent: View, id: Int): T = parent.findViewById<View>(id) as T

    internal fun getAlertDialogBuilder(context: Context, theme: Int): AlertDialog.Builder =
        AlertDialog.Builder(context, theme)

    internal fun generateContentView(
        dialog: IDialog,
        inflater: LayoutInflater,
        container: ViewGroup?,
        listener: GDPRHelper.Callbacks
    ): View {
        val context = inflater.context
        val view = inflater.inflate(R.layout.dialog_gdpr_layout, container, false)
        val synoIntroView = findView<IntroView>(view, R.id.gdpr_introview)

        // FLAG_ACTIVITY_NEW_TASK lets the URL open even when the view's context is not an
        // Activity. Any exception, such as no app to handle the URL, is caught so the dialog stays
        // as it was.
        synoIntroView.setLinkClickListener(object : IntroView.LinkActionListener {
            override fun onClick(view: View, url: String) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    view.context.startActivity(intent)
                } catch (ignore: Exception) {
                }
            }
        })

        // The app type is read again on every click rather than captured once when the view is
        // built.
        val unifyButtonListener = View.OnClickListener { localView ->
            val appType = GDPRHelper.getAppType(context)

            val isPositiveButton = isPositiveButton(localView.id)
            // Any id other than the two agree buttons counts as negative, which here means the
            // skip button.
            val isNegativeButton = !isPositiveButton

            // An agree tap before the end of the content is only a scroll step and records
            // nothing.
            if (isPositiveButton && synoIntroView.isContentReachBottom.not()) {
                synoIntroView.scrollDownContent()
                return@OnClickListener
            }

            // Firebase consent only applies to global apps with UDC. In every other case agreement
            // is saved with usage contributions off.
            val shallAgreeFirebase = isPositiveButton && appType.isGlobal && appType.hasUdc
            val shallDisableFirebase = isNegativeButton && appType.isGlobal && appType.hasUdc

            // Negative tap in a China app: show the must-accept alert and keep this dialog open.
            // Negative tap in a global UDC app that agreed before: ask for confirmation first.
            // Otherwise, including a negative tap with no earlier agreement: save the choice and
            // finish.
            when {
                isNegativeButton && appType.isChina -> showRequireAcceptPrivacyDialog(context)
                shallDisableFirebase && GDPRHelper.sPreviousAgreeFirebase ->
                    showConfirmDisableUdcDialog(context, dialog, listener)
                else -> agreeAndFinishGdprDialog(context, dialog, listener, shallAgreeFirebase)
            }
        }

        val gdprAgreeRect = findView<TextView>(view, R.id.gdpr_agree_rect)
        val gdprAgreeRectRadiu = findView<TextView>(view, R.id.gdpr_agree_radius)
        val gdprSkip = findView<TextView>(view, R.id.gdpr_skip)

        // assertValid runs before any widget is configured. Content, buttons and links are then
        // set from the same app type.
        with(GDPRHelper.getAppType(context)) {
            assertValid()
            determineContent(context, this, synoIntroView)
            determineButton(this, gdprAgreeRect, gdprAgreeRectRadiu, gdprSkip)
            determineLinks(context, this, synoIntroView)
        }

        with(unifyButtonListener) {
            gdprAgreeRect.setOnClickListener(this)
            gdprAgreeRectRadiu.setOnClickListener(this)
            gdprSkip.setOnClickListener(this)
        }

        // Labels are recomputed on every scroll so they switch to agree or accept once the bottom
        // is reached.
        synoIntroView.setContentScrollListener(object : SynoScrollView.OnScrollListener {
            override fun onScrollChange(
                scrollView: SynoScrollView,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                checkAndChangeAgreeButton(synoIntroView, gdprAgreeRect, gdprAgreeRectRadiu, gdprSkip)
            }
        })

        // Posting delays the check until after layout, so isContentReachBottom reflects the
        // measured content. Content short enough to fit shows the agree label right away.
        synoIntroView.post(object : Runnable {
            override fun run() {
                scrollToTop(synoIntroView)
                checkAndChangeAgreeButton(synoIntroView, gdprAgreeRect, gdprAgreeRectRadiu, gdprSkip)
            }
        })
        return view
    }

    private fun determineContent(context: Context, appType: AppType, synoIntroView: IntroView) {

        val content = when {
            // Apps with UDC get the Firebase variant of the terms text.
            appType.hasUdc -> context.getString(R.string.lib_gdpr_tos_content_firebase)
            else -> context.getString(R.string.lib_gdpr_tos_content)
        }

        synoIntroView.setContent(content)
    }

    // 2. determine button
    private fun determineButton(
        appType: AppType,
        gdprAgreeRect: TextView,
        gdprAgreeRectRadiu: TextView,
        gdprSkip: TextView
    ) {
        // The rectangular agree button is used alone in single-button apps. The rounded agree
        // button and skip are shown together in multi-button apps.
        gdprAgreeRect.visibility = if (appType.isSingleButton) View.VISIBLE else View.GONE
        gdprAgreeRectRadiu.visibility = if (appType.isMultiButton) View.VISIBLE else View.GONE
        gdprSkip.visibility = if (appType.isMultiButton) View.VISIBLE else View.GONE
        gdprSkip.setText(appType.negativeButtonStringId)
    }

    // 3. determine links
    private fun determineLinks(context: Context, appType: AppType, synoIntroView: IntroView) {
        // China apps show two links, EULA and privacy. Other apps show one link labelled as terms,
        // which opens the global privacy URL.
        synoIntroView.setIsMultiLink(appType.isChina)
        if (appType.isChina) {
            synoIntroView.setLink(R.string.lib_gdpr_eula_link)
            synoIntroView.setLinkAction(context.getString(R.string.eula_url_china))
            synoIntroView.setLink2(R.string.lib_gdpr_privacy_link)
            synoIntroView.setLinkAction2(context.getString(R.string.privacy_url_china))
        } else {
            synoIntroView.setLink(R.string.lib_gdpr_tos_link)
            synoIntroView.setLinkAction(context.getString(R.string.privacy_url_global))
        }
    }

    private fun isPositiveButton(viewId: Int): Boolean {
        return viewId == R.id.gdpr_agree_radius || viewId == R.id.gdpr_agree_rect
    }

    private fun checkAndChangeAgreeButton(
        synoIntroView: IntroView,
        gdprAgreeRect: TextView,
        gdprAgreeRectRadiu: TextView,
        gdprSkip: TextView
    ) {
        val appType = GDPRHelper.getAppType(synoIntroView.context)
        // Before the bottom, skip is INVISIBLE rather than GONE, so it keeps its space and the
        // layout does not shift when it reappears.
        if (synoIntroView.isContentReachBottom) {
            gdprAgreeRect.setText(R.string.lib_gdpr_tos_btn_agree)
            gdprAgreeRectRadiu.setText(R.string.lib_gdpr_tos_btn_accept)
            gdprSkip.visibility = if (appType.isMultiButton) View.VISIBLE else View.GONE
        } else {
            gdprAgreeRect.setText(R.string.lib_gdpr_tos_scroll_down_btn)
            gdprAgreeRectRadiu.setText(R.string.lib_gdpr_tos_scroll_down_btn)
            gdprSkip.visibility = if (appType.isMultiButton) View.INVISIBLE else View.GONE
        }
    }

    /**
     * Orientation is reset only when the arguments carry change_orientation set to true. Any
     * failure is logged and does not stop the agreement flow.
     */
    private fun tryRestoreActivityOrientation(dialog: IDialog) {
        try {
            val argument = dialog.getArguments()
            val activity = dialog.getActivity()
            // don't change user preferred orientation
            if (activity != null && argument !== null &&
                argument.getBoolean("change_orientation")
            ) {
                activity.requestedOrientation = argument.getInt("orientation")
            }
        } catch (e: Exception) {
            Log.w("GDPRHelper", "Can not restore orientation : $e")
        }

    }

    // ---- Show dialogs if needed
    internal fun showRequireAcceptPrivacyDialog(context: Context) {
        getAlertDialogBuilder(context, R.style.Theme_GDPR_AlertDialog_Udc)
            .setMessage(context.getString(R.string.lib_gdpr_must_accept_to_use_app, getAppDisplayName(context)))
            .setPositiveButton(R.string.str_ok, null)
            .show()
    }

    /**
     * OK records agreement with usage contributions off. The alert has no other button, so closing
     * it any other way leaves the consent dialog open.
     */
    internal fun showConfirmDisableUdcDialog(context: Context, dialog: IDialog, listener: GDPRHelper.Callbacks) {
        getAlertDialogBuilder(context, R.style.Theme_GDPR_AlertDialog_Udc)
            .setMessage(R.string.lib_gdpr_disable_effect_next_launch)
            .setPositiveButton(R.string.str_ok) { _, _ ->
                agreeAndFinishGdprDialog(
                    context,
                    dialog,
                    listener,
                    isAgreeUsageContributions = false
                )
            }
            .show()
    }

    /**
     * The choice is saved before the agreement info is read, so the callback receives the updated
     * info. The first callback argument is always true, and the dialog is dismissed last.
     */
    private fun agreeAndFinishGdprDialog(
        context: Context,
        dialog: IDialog,
        listener: GDPRHelper.Callbacks,
        isAgreeUsageContributions: Boolean
    ) {
        GDPRHelper.setAgreePrivacyStatement(context, isAgreeUsageContributions)
        tryRestoreActivityOrientation(dialog)
        listener.onGDPRAgreed(
            true,
            GDPRHelper.getAgreementInfo(context),
            dialog.getBundle()
        )
        dialog.dismiss()
    }

    private fun scrollToTop(synoIntroView: IntroView) {
        synoIntroView.synoScrollView.scrollTo(0, 0)
    }

    internal fun getAppDisplayName(context: Context): String {
        // A name from the provider takes priority; the app label is used only when there is no
        // provider or it returns null.
        val appDisplayName = GDPRHelper.appNameProvider?.invoke(context)
        return if (appDisplayName != null) appDisplayName else Util.getAppLabel(context)
    }
}
