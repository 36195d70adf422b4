package com.veltavo.player.cast

/**
 * The observer used where casting is not offered (TV devices): it observes nothing.
 */
internal class CastEventObserverStub : CastEventObserver
