/*
 * Turns picture-in-picture control broadcasts into playback actions and hands them to the callback
 * given at construction.
 */
package com.veltavo.tve.provider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.veltavo.tve.player.reducer.PlaybackAction

/**
 * Takes the "media_control" broadcasts of the picture-in-picture buttons: control_type 1 rewinds,
 * 2 skips forward, 3 plays, 4 pauses; the placeholder (11) and unknown types do nothing.
 */
class RemoteActionReceiver(private val onRemoteActionClick: (PlaybackAction) -> Unit) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent also stops here, which lets the intent be used as non-null below.
        if (intent?.action != "media_control") return
        // A missing extra reads 0 and, like any unmapped type, sends no action.
        when (intent.getIntExtra("control_type", 0)) {
            1 -> PlaybackAction.SkipBackward
            2 -> PlaybackAction.SkipForward
            3 -> PlaybackAction.Play
            4 -> PlaybackAction.Pause
            else -> null
        }?.let(onRemoteActionClick)
    }
}
