package com.veltavo.player.common.errors

import com.veltavo.player.common.core.Player

/**
 * Thrown when a player is built while the previous player's session is still active; [player] is
 * that active player, so the caller can destroy it before building again.
 */
class SessionActiveException(val player: Player) :
    PlayerException("A player session is still active. Destroy the current player before creating a new one.")
