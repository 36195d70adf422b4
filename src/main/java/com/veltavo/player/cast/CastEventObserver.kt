package com.veltavo.player.cast

/**
 * The player session's observer of cast events, scoped in the player's container. It declares no
 * members: CastManagerImpl and CastManagerStub answer as it by delegation and call none.
 */
interface CastEventObserver
