/*
 * Compares an observed playing index with this row's position and publishes the result as a
 * boolean.
 */
package com.veltavo.tve.ui.components.presenters

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * Watches the index of the item now playing and tells, through [playingState], whether it is the
 * item at [position].
 */
class ShowIsPlayingObserver(private val playingVideoItemIndex: LiveData<Int>? = null) : Observer<Int> {

    private val state = MutableLiveData(false)
    val playingState: LiveData<Boolean> get() = state

    /**
     * -1 means no position, and it never counts as playing.
     */
    var position: Int = -1
        set(value) {
            field = value
            // A new position is checked at once against the current playing index; with no
            // LiveData the index counts as -1.
            onChanged(playingVideoItemIndex?.value ?: -1)
        }

    override fun onChanged(value: Int) {
        val playing = position >= 0 && value == position
        // Sets the value only when it changes, so observers see no repeats. setValue needs the
        // main thread.
        if (state.value != playing) state.value = playing
    }
}
