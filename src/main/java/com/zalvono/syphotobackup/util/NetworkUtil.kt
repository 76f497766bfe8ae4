/*
 * Reports connectivity from the capabilities of the active network; both checks return false when
 * there is no active network or no capabilities for it.
 */
package com.zalvono.syphotobackup.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

internal object NetworkUtil {
	fun isNetworkConnected(context: Context): Boolean {
		val capabilities: NetworkCapabilities? = getActNetwork(context)
		// Only Wi-Fi, cellular or Ethernet transports count, and the capabilities are not checked
		// for working internet access.
		return capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
				|| capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
				|| capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
	}

	fun isWifiConnected(context: Context): Boolean {
		return getActNetwork(context)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
	}

	private fun getActNetwork(context: Context): NetworkCapabilities? {
		val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
		val nw = cm.activeNetwork
		return if (nw != null) cm.getNetworkCapabilities(nw) else null
	}
}
