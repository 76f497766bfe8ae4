/*
 * Wraps one BroadcastReceiver for the charger connect and disconnect broadcasts. register and
 * unregister must be called in pairs on the same context.
 */
package com.zalvono.syphotobackup.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Tells the listener whenever the charger is connected (true) or disconnected (false).
 */
class PowerStatusHelper(private val onPowerStatusChanged: OnPowerStatusChangedListener) {

    fun interface OnPowerStatusChangedListener {
        fun onPowerStatusChanged(isCharged: Boolean)
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any broadcast other than ACTION_POWER_CONNECTED counts as disconnected; the filter
            // lets in only the two power actions.
            onPowerStatusChanged.onPowerStatusChanged(intent.action == Intent.ACTION_POWER_CONNECTED)
        }
    }

    fun register(context: Context) {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_POWER_CONNECTED)
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        context.registerReceiver(receiver, filter)
    }

    fun unregister(context: Context) {
        // Android throws IllegalArgumentException when a receiver is unregistered without having
        // been registered.
        context.unregisterReceiver(receiver)
    }
}
