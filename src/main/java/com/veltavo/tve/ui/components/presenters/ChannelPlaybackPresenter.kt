/*
 * Passes playback actions from the page to its player through LiveData.
 */
package com.veltavo.tve.ui.components.presenters

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.veltavo.tve.ui.components.models.PlaybackAction

/** Passes the playback actions of a channel's page to the player shown on it. */
class ChannelPlaybackPresenter {

    private val actions = MutableLiveData<PlaybackAction>()

    fun playbackActions(): LiveData<PlaybackAction> = actions

    fun handleAction(action: PlaybackAction) {
        // setValue must run on the main thread. Observers get each action as it is set, and a
        // newly added observer gets the last one.
        actions.value = action
    }
}
