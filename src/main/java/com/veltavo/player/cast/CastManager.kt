package com.veltavo.player.cast

/**
 * The player session's cast manager (see CastManagerImpl), scoped in the player's container. It
 * declares no members: the session core calls none.
 */
interface CastManager
