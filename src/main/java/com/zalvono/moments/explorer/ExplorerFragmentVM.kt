/*
 * Holds the explorer screen's LiveData for busy state, emptiness and the card list, and starts a
 * load as soon as it is created. loadCards posts an empty list when Common.isAssessmentEnabled()
 * is false. Otherwise it runs ImageModel.listDiscover on the io scheduler and hands it
 * cardListLiveData to fill. It clears the busy flag whether the load completes or fails.
 */
package com.zalvono.moments.explorer

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.zalvono.moments.Common
import com.zalvono.moments.model.ImageModel
import com.zalvono.moments.model.item.ImageItem
import com.zalvono.moments.util.SchedulerProvider

import io.reactivex.Completable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class ExplorerFragmentVM : ViewModel() {
    var isBusyLiveData = MutableLiveData<Boolean>()
    var isEmptyLiveData = MutableLiveData<Boolean>()
    var cardListLiveData = MutableLiveData<List<ImageItem>>()

    init {
        init()
    }

    /**
     * Sets the values directly rather than posting them, so observers see busy true and empty
     * false before loading starts.
     */
    fun init() {
        isBusyLiveData.value = true
        isEmptyLiveData.value = false
        loadCards(false, true)
    }

    fun loadCards(forceRefresh: Boolean, showProgress: Boolean) {
        // With assessment disabled the list is cleared and the busy flag is cleared.
        if (!Common.isAssessmentEnabled()) {
            cardListLiveData.postValue(ArrayList())
            setBusy(false)
            return
        }
        // With showProgress false the busy flag is left as it is.
        if (showProgress) {
            isBusyLiveData.value = true
        }
        Completable.fromAction {
            ImageModel.getInstance().listDiscover(cardListLiveData, forceRefresh)
        }
            .subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.ui())
            .subscribe(
                Action { setBusy(false) },
                Consumer {
                    // An error is handled the same as success: busy is cleared and the error is
                    // not passed on.
                    setBusy(false)
                }
            )
    }

    fun setBusy(busy: Boolean) {
        // postValue delivers the value on the main thread, so this can be called from any thread.
        isBusyLiveData.postValue(busy)
    }

    fun prefetchSuggestedImages() {
    }
}
