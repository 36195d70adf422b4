/*
 * Registers the cast layer's objects with Koin so that constructors receive their collaborators
 * through get(), which looks each one up by the type the parameter expects. Definitions marked
 * single hold one instance per Koin container, and factory definitions build a new object on every
 * lookup. Three singles are built eagerly when Koin starts, and building them pulls in their
 * dependencies. The state handler and the interactor get onClose hooks that call release() when
 * Koin drops them.
 */
package com.veltavo.player.cast.di

import android.content.Context
import androidx.mediarouter.media.MediaRouter
import com.veltavo.player.cast.CastEventsCoordinator
import com.veltavo.player.cast.CastMediaLoader
import com.veltavo.player.cast.audio.CastAudioHandler
import com.veltavo.player.cast.audio.CastAudioHandlerImpl
import com.veltavo.player.cast.button.CastButtonHandler
import com.veltavo.player.cast.button.CastButtonHandlerImpl
import com.veltavo.player.cast.captions.CastCaptionHandler
import com.veltavo.player.cast.captions.CastCaptionHandlerImpl
import com.veltavo.player.cast.channel.CastChannelHandler
import com.veltavo.player.cast.command.CastCommandHandler
import com.veltavo.player.cast.command.CastCommandHandlerImpl
import com.veltavo.player.cast.dialog.CastDialogManager
import com.veltavo.player.cast.dialog.CastDialogManagerImpl
import com.veltavo.player.cast.events.CastEventsObserver
import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.cast.interactor.CastInteractorImpl
import com.veltavo.player.cast.interrupt.CastLoadInterruptHandler
import com.veltavo.player.cast.interrupt.CastLoadInterruptHandlerImpl
import com.veltavo.player.cast.receiver.RemoteMediaClientListener
import com.veltavo.player.cast.receiver.RemotePlayerProgressListener
import com.veltavo.player.cast.receiver.RemotePlayerStatusHandler
import com.veltavo.player.cast.session.CastSessionEventHandler
import com.veltavo.player.cast.session.CastSessionEventListener
import com.veltavo.player.cast.state.CastStateHandler
import com.veltavo.player.cast.utils.CastAppIdProvider
import com.veltavo.player.cast.utils.CastSdkAvailability
import com.veltavo.player.cast.utils.CastSdkAvailabilityImpl
import com.veltavo.player.cast.utils.SchedulerProvider
import com.veltavo.player.cast.utils.CastSchedulerProvider
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.SessionManager
import org.koin.dsl.bind
import org.koin.dsl.module
import org.koin.dsl.onClose

val castModule = module(createdAtStart = false) {

    // This needs a Context definition in the container, and it is built at startup rather than on
    // first use.
    single<CastContext>(createdAtStart = true) { CastContext.getSharedInstance(get<Context>()) }

    single<CastStateHandler>(createdAtStart = true) { CastStateHandler(get()) }
        .onClose { it?.release() }

    // It is derived from the single CastContext, so every consumer shares one session manager.
    single<SessionManager> { get<CastContext>().sessionManager }

    // As a factory, it calls getInstance again on each lookup rather than caching the result here.
    factory<MediaRouter> { MediaRouter.getInstance(get<Context>()) }

    single { CastMediaLoader(get()) }

    factory { CastAppIdProvider(get()) }

    factory<CastDialogManager> {
        CastDialogManagerImpl()
    }

    // Each injection point gets its own listener object.
    factory { RemoteMediaClientListener() }

    factory { CastSessionEventListener() }

    factory<SchedulerProvider> {
        CastSchedulerProvider()
    }

    factory {
        CastSessionEventHandler(
            get(),
            get()
        )
    }

    single {
        RemotePlayerStatusHandler(
            get(),
            get(),
            get()
        )
    }

    factory { RemotePlayerProgressListener() }

    // The bind makes the same instance resolvable both as the implementation and as the interface.
    single {
        CastLoadInterruptHandlerImpl(get())
    } bind CastLoadInterruptHandler::class

    single {
        CastAudioHandlerImpl(get(), get(), get(), get(), get())
    } bind CastAudioHandler::class

    single {
        CastCaptionHandlerImpl(get(), get(), get(), get(), get())
    } bind CastCaptionHandler::class

    factory<CastButtonHandler> {
        CastButtonHandlerImpl(get(), get())
    }

    factory<CastCommandHandler> {
        CastCommandHandlerImpl(get(), get())
    }

    // Lookups of CastEventsObserver return this same coordinator.
    single {
        CastEventsCoordinator(get(), get(), get(), get(), get())
    } bind CastEventsObserver::class

    // Eager creation resolves all nine dependencies at startup, which also creates any lazy
    // singles among them.
    single<CastInteractor>(createdAtStart = true) {
        CastInteractorImpl(get(), get(), get(), get(), get(), get(), get(), get(), get())
    }.onClose { it?.release() }

    // No constructor is called here: the registered instance is CastSdkAvailabilityImpl itself.
    single<CastSdkAvailability> { CastSdkAvailabilityImpl }

    single { CastChannelHandler(get()) }
}
