/*
 * Classifies an upload exception into a BackupResult that the executor turns into a task outcome
 * or a pause status.
 */
package com.zalvono.syphotobackup.core

import android.text.TextUtils

import com.zalvono.sylib.sycertificatemanager.exceptions.CertificateHostNotMatchException
import com.zalvono.sylib.sycertificatemanager.exceptions.CertificateUntrustedException
import com.zalvono.sylib.syhttp3.relay.RelayException

import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

import javax.net.ssl.SSLException

import kotlin.jvm.JvmStatic

enum class BackupResult {
    SUCCESS, UNKNOWN, FAILED_CONNECTION, NETWORK_ERROR,
    NO_SPACE_PERMISSION, UPLOAD_EXCEED_QUOTA, PHOTOBACKUP_DUPLICATE_MD5,
    PHOTOBACKUP_FILE_NOT_EXIST,
    CANCELED, NO_SUCH_API, API_ERROR, FILE_FORMAT_UNSUPPORTED, CERTIFICATE_UNTRUSTED;

    companion object {
        @JvmStatic
        operator fun get(e: Exception?): BackupResult = when {
            e == null -> SUCCESS
            e is ConnectException -> NETWORK_ERROR
            e is SocketTimeoutException || e is NoRouteToHostException ||
                    e is RelayException || e is UnknownHostException -> FAILED_CONNECTION
            e is CertificateHostNotMatchException || e is CertificateUntrustedException -> CERTIFICATE_UNTRUSTED
            e is SSLException -> {
                val msg = e.message
                if (msg != null && msg.contains("Software caused connection abort")) CANCELED
                else UNKNOWN
            }
            e is IOException ->
                if (!TextUtils.isEmpty(e.message) && e.message.equals("Canceled", ignoreCase = true))
                    CANCELED
                else
                    UNKNOWN
            // Matched by type alone, whatever the message.
            e is CancellationException -> CANCELED
            else -> UNKNOWN
        }
    }
}
