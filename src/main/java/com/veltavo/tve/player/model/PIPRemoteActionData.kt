/*
 * Bundles the playback state, ad and live flags and a Context for picture-in-picture remote
 * actions.
 */
package com.veltavo.tve.player.model

import android.content.Context

data class PIPRemoteActionData(
        val playbackState: PipControlType,
        val isAdPlaying: Boolean,
        val isLiveVideo: Boolean,
        val context: Context
)
