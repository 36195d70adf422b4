/*
 * Holds the broadcast receiver for picture-in-picture control buttons and registers or unregisters
 * it on an activity. setRemoteActionClickListener must run first; until then, register and
 * unregister do nothing. The receiver filters on the "media_control" action, the same action
 * RemoteActionFactory puts in its pending intents.
 */
package com.veltavo.tve.provider

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.veltavo.tve.player.helper.PipActivityHelper
import com.veltavo.tve.player.reducer.PlaybackAction

class PipReceiverHolder : PipActivityHelper {
    private var actionReceiver: BroadcastReceiver? = null

    private val pipWindowActionReceiver
        get() = actionReceiver ?: throw UninitializedPropertyAccessException("pipWindowActionReceiver")

    override fun register(activity: Activity) {
        if (actionReceiver != null) {
            ContextCompat.registerReceiver(
                activity,
                pipWindowActionReceiver,
                IntentFilter("media_control"),
                ContextCompat.RECEIVER_NOT_EXPORTED,
            )
        }
    }

    override fun unregister(activity: Activity) {
        if (actionReceiver != null) {
            activity.unregisterReceiver(pipWindowActionReceiver)
        }
    }

    override fun setRemoteActionClickListener(onRemoteActionClick: (PlaybackAction) -> Unit) {
        // Call this before register. A later call replaces the receiver that unregister will pass
        // to the activity.
        actionReceiver = RemoteActionReceiver(onRemoteActionClick)
    }
}
