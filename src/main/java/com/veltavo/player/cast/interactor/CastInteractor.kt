/*
 * Gathers the audio, caption, button, command, dialog, event, custom data, load interrupt and
 * channel contracts into one interface, adds start and stop calls, and resolves the bound
 * implementation from Koin.
 */
package com.veltavo.player.cast.interactor

import com.veltavo.player.cast.audio.CastAudioHandler
import com.veltavo.player.cast.button.CastButtonHandler
import com.veltavo.player.cast.captions.CastCaptionHandler
import com.veltavo.player.cast.channel.CastChannel
import com.veltavo.player.cast.command.CastCommandHandler
import com.veltavo.player.cast.data.CastConnectionMetadata
import com.veltavo.player.cast.data.CastExtraCustomDataSetter
import com.veltavo.player.cast.di.Di
import com.veltavo.player.cast.dialog.CastDialogManager
import com.veltavo.player.cast.events.CastEventsObserver
import com.veltavo.player.cast.interrupt.CastLoadInterruptHandler

interface CastInteractor : CastAudioHandler, CastCaptionHandler, CastButtonHandler, CastCommandHandler, CastDialogManager, CastEventsObserver, CastExtraCustomDataSetter, CastLoadInterruptHandler, CastChannel {
    /**
     * Pairs with release; the connection metadata may be null.
     */
    fun initialize(castConnectionMetadata: CastConnectionMetadata?, useCustomMessagingForTrackManagement: Boolean)

    fun release()

    companion object {
        // Looks up the binding on every read, and the !! throws NullPointerException when Di.koin
        // is null, so the container must be started before first access.
        val instance: CastInteractor
            get() = Di.koin?.get<CastInteractor>()!!
    }
}
