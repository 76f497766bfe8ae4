/*
 * Process-wide holder for the release-space flow. One side stores the media uris to delete with
 * setUriList, and the other reads them back with getUriList. Status changes are published through
 * statusLiveData for any observer.
 */
package com.zalvono.syphotobackup.releasespace

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.zalvono.syphotobackup.util.ServiceStatus

/**
 * Holds the media to delete for PBReleaseSpaceService and the release-space status.
 */
object PBReleaseSpaceManager {
    private var uriList: List<Uri> = emptyList()

    @JvmStatic
    val statusLiveData = MutableLiveData<ServiceStatus>()

    @JvmStatic
    fun getUriList(): List<Uri> = uriList

    @JvmStatic
    fun setUriList(list: List<Uri>) {
        uriList = list
    }

    @JvmStatic
    fun changeStatus(status: ServiceStatus) {
        // postValue delivers on the main thread, so this may be called from any thread. Several
        // calls made before delivery keep only the last value.
        statusLiveData.postValue(status)
    }
}
