package com.veltavo.player.cast

/**
 * The player session's cast manager (see CastManagerImpl). The session core asks nothing of it
 * yet; the cast feature adds its members.
 */
interface CastManager
