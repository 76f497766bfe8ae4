/*
 * Copies picked image URIs into local storage on the IO dispatcher and reports progress through
 * copyStatusLiveData: a busy status when copying starts, then an idle status that carries the
 * copied URIs, or null if the copy loop threw.
 */
package com.zalvono.moments.upload

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalvono.moments.App
import com.zalvono.moments.model.ImageModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UploadPhotoPickerViewModel : ViewModel() {
    val copyStatusLiveData = MutableLiveData<CopyStatus>()

    fun copyFilesToLocal(urisFromIntent: List<Uri>) {
        // A new request is ignored while the last published status is still busy.
        if (copyStatusLiveData.value?.isBusy() == true) return
        copyStatusLiveData.postValue(CopyStatus.start())
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val resultList = ArrayList<Uri>()
                for (uri in urisFromIntent) {
                    // A URI whose copy returns null is skipped, so the result list can be shorter
                    // than the input list.
                    val copiedUri = ImageModel.getInstance().copyFileToLocal(App.getContext(), uri) ?: continue
                    resultList.add(copiedUri)
                }
                copyStatusLiveData.postValue(CopyStatus.finish(resultList))
            } catch (e: Exception) {
                copyStatusLiveData.postValue(CopyStatus.finish(null))
            }
        }
    }

    /**
     * The status has only two states, and resultList is non-null only for a finished copy that did
     * not throw.
     */
    class CopyStatus private constructor(private val status: Int, val resultList: ArrayList<Uri>?) {
        fun isBusy(): Boolean {
            return status == STATUS_COPYING
        }

        companion object {
            private const val STATUS_IDLE = 0
            private const val STATUS_COPYING = 1
            fun start(): CopyStatus {
                return CopyStatus(STATUS_COPYING, null)
            }

            fun finish(resultList: ArrayList<Uri>?): CopyStatus {
                return CopyStatus(STATUS_IDLE, resultList)
            }
        }
    }
}
