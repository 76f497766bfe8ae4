/*
 * Dialog contract: set a FragmentManager before show(), and carry a caller Bundle through
 * updateBundle and getBundle.
 */
package com.zalvono.sylibx.gdprhelper.internal

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.FragmentManager

interface IDialog {

  fun dismiss()

  fun show()

  fun setFragmentManager(fm: FragmentManager)

  fun getBundle(): Bundle?

  fun updateBundle(newBundle: Bundle?)

  fun getArguments(): Bundle?

  fun getActivity(): Activity?
}
