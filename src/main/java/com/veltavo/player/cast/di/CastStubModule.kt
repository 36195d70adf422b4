/*
 * Declares two Koin modules that bind the cast interfaces to stub implementations. One covers the
 * core interactor and the SDK availability check; the other covers client-facing proxy handlers,
 * each wrapping whatever CastInteractor the container holds. Every binding is a single, so each
 * type is built once per container on first request. The client interactor is assembled from the
 * same handler instances the container hands out directly.
 */
package com.veltavo.player.cast.di

import com.veltavo.player.cast.client.CastClientAudioHandler
import com.veltavo.player.cast.client.CastClientAudioHandlerProxy
import com.veltavo.player.cast.client.CastClientCaptionHandler
import com.veltavo.player.cast.client.CastClientCaptionHandlerProxy
import com.veltavo.player.cast.client.CastClientCommandHandler
import com.veltavo.player.cast.client.CastClientCommandHandlerProxy
import com.veltavo.player.cast.client.CastClientInteractor
import com.veltavo.player.cast.client.CastClientInteractorProxy
import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.cast.interactor.CastInteractorStub
import com.veltavo.player.cast.utils.CastSdkAvailability
import com.veltavo.player.cast.utils.CastSdkAvailabilityStub
import org.koin.dsl.module

val castStubModule = module {
    single<CastInteractor> { CastInteractorStub() }
    // CastSdkAvailabilityStub is handed over as an existing value rather than constructed, so
    // every request returns that one instance.
    single<CastSdkAvailability> { CastSdkAvailabilityStub }
}

/**
 * Client-facing handlers wrap the internal cast services, so each resolves its dependency from the
 * same container at first use: the interactor, which the stub module or the real one provides.
 */
val castClientStubModule = module {
    single<CastClientAudioHandler> {
        CastClientAudioHandlerProxy(get<CastInteractor>())
    }

    single<CastClientCaptionHandler> {
        CastClientCaptionHandlerProxy(get<CastInteractor>())
    }

    single<CastClientCommandHandler> {
        CastClientCommandHandlerProxy(get<CastInteractor>())
    }

    single<CastClientInteractor> {
        CastClientInteractorProxy(
            get<CastInteractor>(),
            get<CastClientAudioHandler>(),
            get<CastClientCaptionHandler>(),
            get<CastClientCommandHandler>(),
        )
    }
}
