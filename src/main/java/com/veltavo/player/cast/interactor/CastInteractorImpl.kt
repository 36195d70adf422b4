/*
 * Implements the combined interface by handing each contract to its own constructor-supplied
 * handler through Kotlin class delegation, so only the lifecycle is written here. initialize
 * prepares the audio, caption and load interrupt handlers with the track messaging flag, then
 * starts the events coordinator and passes the connection metadata to the media loader. release
 * stops the coordinator first and then clears the same three handlers.
 */
package com.veltavo.player.cast.interactor

import com.veltavo.player.cast.CastEventsCoordinator
import com.veltavo.player.cast.CastMediaLoader
import com.veltavo.player.cast.audio.CastAudioHandler
import com.veltavo.player.cast.audio.CastAudioHandlerImpl
import com.veltavo.player.cast.button.CastButtonHandler
import com.veltavo.player.cast.captions.CastCaptionHandler
import com.veltavo.player.cast.captions.CastCaptionHandlerImpl
import com.veltavo.player.cast.channel.CastChannel
import com.veltavo.player.cast.channel.CastChannelHandler
import com.veltavo.player.cast.command.CastCommandHandler
import com.veltavo.player.cast.data.CastConnectionMetadata
import com.veltavo.player.cast.data.CastExtraCustomDataSetter
import com.veltavo.player.cast.dialog.CastDialogManager
import com.veltavo.player.cast.events.CastEventsObserver
import com.veltavo.player.cast.interrupt.CastLoadInterruptHandler
import com.veltavo.player.cast.interrupt.CastLoadInterruptHandlerImpl

internal class CastInteractorImpl(
    private val castEventsCoordinator: CastEventsCoordinator,
    private val castButtonHandler: CastButtonHandler,
    private val castCommandHandler: CastCommandHandler,
    private val castDialogManager: CastDialogManager,
    private val castAudioHandler: CastAudioHandlerImpl,
    private val castCaptionsHandler: CastCaptionHandlerImpl,
    private val castMediaLoader: CastMediaLoader,
    private val castChannelHandler: CastChannelHandler,
    private val castLoadInterruptHandler: CastLoadInterruptHandlerImpl
) : CastInteractor,
    CastButtonHandler by castButtonHandler,
    CastCommandHandler by castCommandHandler,
    CastEventsObserver by castEventsCoordinator,
    CastDialogManager by castDialogManager,
    CastAudioHandler by castAudioHandler,
    CastCaptionHandler by castCaptionsHandler,
    CastExtraCustomDataSetter by castMediaLoader,
    CastChannel by castChannelHandler,
    CastLoadInterruptHandler by castLoadInterruptHandler {

    override fun initialize(
        castConnectionMetadata: CastConnectionMetadata?,
        useCustomMessagingForTrackManagement: Boolean
    ) {
        // Resolves to the one-argument overload below rather than recursing, because the parameter
        // lists differ.
        initialize(useCustomMessagingForTrackManagement)
        castEventsCoordinator.start()
        // Metadata is set after the coordinator starts, and a null value is forwarded unchanged.
        castMediaLoader.setCastConnectionMetadata(castConnectionMetadata)
    }

    override fun release() {
        // Stopping the coordinator before clearing the handlers reverses the order used in
        // initialize.
        castEventsCoordinator.stop()
        clear()
    }

    /**
     * Public overload that only prepares the three handlers; it neither starts the coordinator nor
     * sets metadata.
     */
    fun initialize(useCustomMessagingForTrackManagement: Boolean) {
        castAudioHandler.initialize(useCustomMessagingForTrackManagement)
        castCaptionsHandler.initialize(useCustomMessagingForTrackManagement)
        castLoadInterruptHandler.initialize()
    }

    /**
     * Clears the three handlers that initialize prepared, in the same order, but leaves the
     * coordinator running.
     */
    fun clear() {
        castAudioHandler.clear()
        castCaptionsHandler.clear()
        castLoadInterruptHandler.clear()
    }
}
