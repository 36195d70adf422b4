package com.veltavo.player.cast

/**
 * The manager used where casting is not offered (TV devices); like CastManagerImpl it answers as
 * the session's cast event observer.
 */
internal class CastManagerStub(
    castEventObserver: CastEventObserver
) : CastManager, CastEventObserver by castEventObserver
