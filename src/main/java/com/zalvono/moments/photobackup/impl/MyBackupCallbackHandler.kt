/*
 * Adapts the backup library's callback hooks to the app: it refreshes the image list when the app
 * is in the foreground, and it restores the server session on request. doReconnect runs
 * doLoginAction on the io scheduler, which blocks until a session test (and, when needed, a login)
 * finishes. It then reports success or failure on the ui scheduler. reconnectDisposable is the
 * only state, and it keeps a second reconnect from starting while one is still running.
 */
package com.zalvono.moments.photobackup.impl

import com.zalvono.moments.App
import com.zalvono.moments.model.ImageModel
import com.zalvono.moments.network.ConnectionManager
import com.zalvono.moments.util.SchedulerProvider
import com.zalvono.syphotobackup.core.BackupCallbackHandler

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.Disposable

class MyBackupCallbackHandler : BackupCallbackHandler() {
    /**
     * A new reconnect starts only when this is null or already disposed.
     */
    private var reconnectDisposable: Disposable? = null

    override fun updateImageDb() {
        // In the background the refresh is skipped outright, not deferred.
        if (App.getInstance().isForeground) {
            ImageModel.getInstance().updateDiff(ConnectionManager.DiffTarget.ITEM_ONLY, false, null)
        }
    }

    override fun doReconnect() {
        // A reconnect is already in progress
        val disposable = reconnectDisposable
        if (disposable != null && !disposable.isDisposed) {
            return
        }

        // fromCallable moves the blocking login off the calling thread; any error thrown by
        // blockingAwait arrives as onError and goes to onReconnectFailed.
        reconnectDisposable = Single.fromCallable { doLoginAction() }
            .subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.ui())
            .subscribe(
                { onReconnectSuccess() },
                { onReconnectFailed() }
            )
    }

    /**
     * Blocks until the session check and the possible login end, and throws if either fails, which
     * is how failure reaches doReconnect.
     */
    private fun doLoginAction() {
        // Anything but an explicit true (false or null) leads to login(); true completes at once.
        ConnectionManager.getInstance().testSession()
            .flatMapCompletable { connected ->
                if (connected != true) {
                    ConnectionManager.getInstance().login()
                } else {
                    Completable.complete()
                }
            }
            .subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.ui())
            .blockingAwait()
    }
}
