package com.veltavo.player.cast

import com.veltavo.player.cast.interactor.CastInteractor

/**
 * The observer used where casting is offered; it observes through the shared [CastInteractor].
 */
internal class CastEventObserverImpl(
    private val interactor: CastInteractor
) : CastEventObserver
