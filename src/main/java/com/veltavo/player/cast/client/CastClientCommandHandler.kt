package com.veltavo.player.cast.client

import com.veltavo.player.cast.command.CastCommandHandler

/**
 * The playback-command part of the cast API that apps see.
 */
interface CastClientCommandHandler : CastCommandHandler

/**
 * Hands every call to the cast service's command handler.
 */
internal class CastClientCommandHandlerProxy(
    commandHandler: CastCommandHandler
) : CastClientCommandHandler, CastCommandHandler by commandHandler
