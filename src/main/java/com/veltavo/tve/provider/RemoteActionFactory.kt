/*
 * Maps picture-in-picture playback state to the buttons shown in the PIP window. Idle gives one
 * placeholder button. Content that is neither live nor an ad gives rewind, play/pause and forward.
 * Live or ad playback gives play/pause alone. Each button's pending intent broadcasts
 * "media_control" to this package with an integer control_type extra, which the receiver set up by
 * PipReceiverHolder picks up.
 */
package com.veltavo.tve.provider

import android.app.PendingIntent
import android.app.RemoteAction
import android.content.Intent
import android.graphics.drawable.Icon
import com.veltavo.dlfgo.R
import com.veltavo.tve.player.helper.RemoteActionsMapper
import com.veltavo.tve.player.model.PIPRemoteActionData
import com.veltavo.tve.player.model.PipControlType

class RemoteActionFactory : RemoteActionsMapper {

    override fun toRemoteActions(remoteActionData: PIPRemoteActionData): List<RemoteAction> {

        // Idle is checked first, so it wins over the live and ad flags.
        return if (remoteActionData.playbackState == PipControlType.Idle) {
            listOf(
                buildAction(
                    remoteActionData,
                    R.drawable.dummy,
                    R.string.empty_button,
                    10,
                    11,
                ),
            )
        } else {
            // The skip buttons appear only when the video is neither live nor an ad.
            if (!remoteActionData.isLiveVideo && !remoteActionData.isAdPlaying) {
                listOf(
                    buildAction(
                        remoteActionData,
                        R.drawable.pip_skip_backward_10,
                        R.string.jump_rwd_button,
                        5,
                        1,
                    ),
                    createPlayPauseAction(remoteActionData),
                    buildAction(
                        remoteActionData,
                        R.drawable.pip_skip_forward_10,
                        R.string.jump_fwd_button,
                        6,
                        2,
                    ),
                )
            } else {
                listOf(createPlayPauseAction(remoteActionData))
            }
        }
    }

    /**
     * The title string is used as both title and content description. PendingIntent.getBroadcast
     * treats intents that differ only in extras as equal. Without its own request code (5 rewind,
     * 6 forward, 8 play, 9 pause, 10 placeholder), a button could get back another button's
     * PendingIntent together with that button's control_type.
     */
    private fun buildAction(
        remoteActionData: PIPRemoteActionData,
        iconResId: Int,
        titleResId: Int,
        requestCode: Int,
        controlType: Int,
    ): RemoteAction = RemoteAction(
        Icon.createWithResource(remoteActionData.context, iconResId),
        remoteActionData.context.getString(titleResId),
        remoteActionData.context.getString(titleResId),
        PendingIntent.getBroadcast(
            remoteActionData.context,
            requestCode,
            Intent("media_control").apply {
                // Targets this app's package so the broadcast reaches the not-exported receiver.
                setPackage(remoteActionData.context.packageName)
                // Values set by this class: 1 rewind, 2 forward, 3 play, 4 pause, 11 placeholder.
                putExtra("control_type", controlType)
            },
            PendingIntent.FLAG_IMMUTABLE,
        ),
    )

    private fun createPlayPauseAction(remoteActionData: PIPRemoteActionData): RemoteAction {
        // Any state other than Play or Pause gives the placeholder button with request code 10 and
        // control type 11, the same as Idle.
        return when (remoteActionData.playbackState) {
            is PipControlType.Play -> buildAction(
                remoteActionData,
                R.drawable.pip_play,
                R.string.play_button,
                8,
                3,
            )
            is PipControlType.Pause -> buildAction(
                remoteActionData,
                R.drawable.pip_pause,
                R.string.pause_button,
                9,
                4,
            )
            else -> buildAction(
                remoteActionData,
                R.drawable.dummy,
                R.string.empty_button,
                10,
                11,
            )
        }
    }
}
