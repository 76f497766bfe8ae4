/*
 * Holds the previewed image item so it survives configuration changes.
 */
package com.zalvono.moments.explorer

import androidx.lifecycle.ViewModel
import com.zalvono.moments.model.item.ImageItem

class FilterPreviewVM : ViewModel() {
  lateinit var item: ImageItem
}
