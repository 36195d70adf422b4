/*
 * Exposes the Koin module that NetworkModule fills, with eager creation at start turned off.
 */
package com.veltavo.mux.di

import org.koin.core.module.Module
import org.koin.dsl.module

object DiModules {
    val module: Module = module(false, NetworkModule)
}
