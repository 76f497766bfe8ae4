/*
 * Opens the store page of a sibling app, and after an API failure asks the server whether the UI
 * should offer that download. The server check subscribes on the io scheduler and handles its
 * result on the ui scheduler, where a positive answer is posted to the default EventBus.
 */
package com.zalvono.moments.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.zalvono.moments.network.ApiException
import com.zalvono.moments.network.ConnectionManager
import com.zalvono.moments.viewmodel.event.LoginExceptionEvent
import org.greenrobot.eventbus.EventBus

object NavigateDownloadKailashHelper {

    @JvmStatic
    fun navigateToDownloadKailash(context: Context) {
        // Every "moments" in this app's package name is replaced, so com.zalvono.moments becomes
        // com.zalvono.projectkailash.
        val packageName = context.packageName.replace("moments", "projectkailash")
        val uri = Uri.parse("market://details?id=$packageName")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            context.startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            // no app can open the market link
        }
    }

    private fun determineNoSuchApiError(throwable: Throwable?): Boolean {
        return (throwable is ApiException && throwable.isNoSuchApiError)
    }

    @JvmStatic
    fun checkToShowDownloadKailashDialog(throwable: Throwable?) {
        // Only an ApiException flagged as no-such-API starts the server check. Null or any other
        // throwable returns without doing anything.
        if (determineNoSuchApiError(throwable)) {
            ConnectionManager.getInstance().checkIfMigrateToKailash()
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe({ needToShow ->
                    if (needToShow) {
                        EventBus.getDefault().post(LoginExceptionEvent.showDownloadKailash())
                    }
                }, {
                    // the check could not complete; no dialog is shown
                })
        }
    }
}
