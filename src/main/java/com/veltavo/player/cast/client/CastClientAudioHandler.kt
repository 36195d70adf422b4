package com.veltavo.player.cast.client

import com.veltavo.player.cast.audio.CastAudioHandler

/**
 * The audio-track part of the cast API that apps see.
 */
interface CastClientAudioHandler : CastAudioHandler

/**
 * Hands every call to the cast service's own audio handler.
 */
internal class CastClientAudioHandlerProxy(
    audioHandler: CastAudioHandler
) : CastClientAudioHandler, CastAudioHandler by audioHandler
