/*
 * Shows the GDPR consent view as a dialog that cannot be cancelled and keeps its instance,
 * reporting results to a callbacks receiver found on attach. Call setFragmentManager before
 * show(). Each resume reads the stored agreement info; if the dialog no longer needs showing, it
 * calls onGDPRAgreed with true and dismisses itself. A caller Bundle kept under the "bundle"
 * argument goes with every callback.
 */
package com.zalvono.sylibx.gdprhelper.internal

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zalvono.sylibx.gdprhelper.GDPRHelper
import com.zalvono.sylibx.gdprhelper.R

internal class GdprDialogImpl : DialogFragment(), IDialog {


  private lateinit var mCallbacks: GDPRHelper.Callbacks
  private lateinit var mFragmentManager: FragmentManager

  override fun onAttach(context: Context) {
    super.onAttach(context)
    onAttachInternal(context)
  }

  private fun onAttachInternal(context: Context) {
    // The fragment keeps its instance, so a later attach keeps the receiver found the first time
    // and skips the lookup.
    if (::mCallbacks.isInitialized) {
      return
    }

    // check if parent Fragment or Host Activity implements Callbacks interface
    mCallbacks = when {
      // When both the parent fragment and the host context implement Callbacks, the parent
      // fragment is used.
      parentFragment is GDPRHelper.Callbacks -> parentFragment as GDPRHelper.Callbacks
      context is GDPRHelper.Callbacks -> context
      else -> null
    } ?: throw ClassCastException("$context must implement GdprDialogImpl.Callbacks")

    // retain this fragment
    retainInstance = true
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_GDPR_Dialog)
  }

  override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View? {
    // setup DialogFragment properties
    isCancelable = false
    // return GDPR dialog view
    return ViewGenerator.generateContentView(this, inflater, container, mCallbacks)
  }

  override fun onResume() {
    super.onResume()
    context?.let {
      val info = GDPRHelper.getAgreementInfo(it)
      // Missing arguments or a missing key both give false.
      val showAfterUpdate = arguments?.getBoolean("show_after_update", false) ?: false
      if (!info.shouldShowDialog(showAfterUpdate)) {
        mCallbacks.onGDPRAgreed(
            true, info, getBundle()
        )
        dismiss()
      }
    }
  }

  override fun onDestroyView() {
    val dialog = dialog
    // Clearing the dismiss message stops the kept fragment from being dismissed when its dialog
    // window is destroyed.
    if (dialog != null && retainInstance) {
      dialog.setDismissMessage(null)
    }
    super.onDestroyView()
  }

  override fun dismiss() {
    val dialog = dialog
    // With a live dialog, dismissal goes through onDismiss; without one, the fragment is removed
    // while allowing state loss.
    if (dialog != null) {
      onDismiss(dialog)
    } else {
      dismissAllowingStateLoss()
    }
  }

  override fun setFragmentManager(fm: FragmentManager) {
    mFragmentManager = fm
  }

  override fun getBundle(): Bundle? {
    return arguments?.getBundle("bundle")
  }

  override fun updateBundle(newBundle: Bundle?) {
    // Reusing the existing arguments keeps other keys, such as show_after_update.
    val bundle: Bundle = arguments ?: Bundle()
    bundle.putBundle("bundle", newBundle)
    arguments = bundle
  }

  override fun show() {
    if (!::mFragmentManager.isInitialized) {
      throw IllegalStateException("FragmentManager is not set, call setFragmentManager() first")
    }
    // If the commit fails with IllegalStateException, the error is only logged and the dialog is
    // not shown.
    try {
      show(mFragmentManager, "GDPRHelper")
    } catch (e: IllegalStateException) {
      Log.e(TAG, "show AlertSupportFragment fail")
    }
  }

  companion object {

    private const val TAG = "GdprDialogImpl"
  }
}
