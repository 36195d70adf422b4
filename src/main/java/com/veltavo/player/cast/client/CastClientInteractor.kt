package com.veltavo.player.cast.client

import com.veltavo.player.cast.events.CastEventsObserver
import com.veltavo.player.cast.interactor.CastInteractor

/**
 * The cast API that apps see: tracks, commands and the cast events and state.
 */
interface CastClientInteractor :
    CastClientAudioHandler,
    CastClientCaptionHandler,
    CastClientCommandHandler,
    CastEventsObserver

/**
 * Tracks and commands go through the client handlers; events and state come from the interactor.
 */
internal class CastClientInteractorProxy(
    interactor: CastInteractor,
    audioHandler: CastClientAudioHandler,
    captionHandler: CastClientCaptionHandler,
    commandHandler: CastClientCommandHandler
) : CastClientInteractor,
    CastClientAudioHandler by audioHandler,
    CastClientCaptionHandler by captionHandler,
    CastClientCommandHandler by commandHandler,
    CastEventsObserver by interactor
