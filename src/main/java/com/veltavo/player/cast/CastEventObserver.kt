package com.veltavo.player.cast

/**
 * The player session's observer of cast events. The session core asks nothing of it yet; the cast
 * feature adds its members.
 */
interface CastEventObserver
