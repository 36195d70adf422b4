/*
 * Declares the Koin definitions that the cast analytics plugin injects.
 */
package com.veltavo.castanalytics.di

import com.veltavo.castanalytics.mapper.CastCustomDataMapper
import com.veltavo.player.cast.interactor.CastInteractor
import org.koin.core.module.Module
import org.koin.dsl.module

object CastDiModule {

    val module: Module = module {
        // Though declared as a factory, this returns the shared CastInteractor.instance on every
        // request.
        factory<CastInteractor> {
            CastInteractor.instance
        }
        factory {
            CastCustomDataMapper()
        }
    }
}
