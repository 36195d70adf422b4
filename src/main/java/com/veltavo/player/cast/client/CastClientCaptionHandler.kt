package com.veltavo.player.cast.client

import com.veltavo.player.cast.captions.CastCaptionHandler

/**
 * The caption-track part of the cast API that apps see.
 */
interface CastClientCaptionHandler : CastCaptionHandler

/**
 * Hands every call to the cast service's caption handler.
 */
internal class CastClientCaptionHandlerProxy(
    captionHandler: CastCaptionHandler
) : CastClientCaptionHandler, CastCaptionHandler by captionHandler
