/*
 * Contract for registering and unregistering an activity, and for forwarding remote action clicks
 * as PlaybackAction values.
 */
package com.veltavo.tve.player.helper

import android.app.Activity
import com.veltavo.tve.player.reducer.PlaybackAction

interface PipActivityHelper {
    fun register(activity: Activity)
    fun unregister(activity: Activity)
    fun setRemoteActionClickListener(onRemoteActionClick: (PlaybackAction) -> Unit)
}
