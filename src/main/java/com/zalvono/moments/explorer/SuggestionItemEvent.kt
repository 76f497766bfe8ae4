/*
 * Sticky EventBus payload telling subscribers whether an item's suggested filter was applied or
 * discarded; instances are created only through the two factories.
 */
package com.zalvono.moments.explorer

import com.zalvono.moments.model.item.ImageItem

class SuggestionItemEvent private constructor(val item: ImageItem, val action: Int) {
  companion object {
    // action 0: filter applied
    fun apply(item: ImageItem): SuggestionItemEvent {
      return SuggestionItemEvent(item, 0)
    }
    // action 2: filter discarded
    fun discard(item: ImageItem): SuggestionItemEvent {
      return SuggestionItemEvent(item, 2)
    }
  }
}
