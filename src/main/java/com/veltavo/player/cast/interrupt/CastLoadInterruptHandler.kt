package com.veltavo.player.cast.interrupt

/**
 * The load-interrupt part of the interactor. Its set-up and clean-up are called on the concrete
 * handler (see CastInteractorImpl), so the interface itself asks for nothing.
 */
interface CastLoadInterruptHandler
