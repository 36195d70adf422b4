/*
 * Publishes the whole prohibited PlaybackApi set as one UiEvent.
 */
package com.veltavo.player.ui.common.events

import com.veltavo.player.common.events.UiEvent
import com.veltavo.player.ui.common.PlaybackApi

data class ProhibitedPlaybackApisChangeEvent(
    val prohibitedPlaybackApis: Set<PlaybackApi>
) : UiEvent()
