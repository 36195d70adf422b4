/*
 * Defines what the error overlay view uses: a LiveData holding the error to show, a way to send
 * user actions back, and error tracking.
 */
package com.veltavo.tve.player.overlay.error

import androidx.lifecycle.LiveData
import com.veltavo.tve.eventmanager.componenteventtriggers.ErrorEventTrigger
import com.veltavo.tve.player.model.ErrorUIModel

interface PlayerErrorOverlayContract {
    val errorState: LiveData<ErrorUIModel>
    fun dispatchAction(action: ErrorAction)
    fun trackPlayerError(playerErrorEventModel: ErrorEventTrigger)
}
