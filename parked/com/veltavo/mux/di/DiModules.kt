package com.veltavo.mux.di

import discovery.koin.core.module.Module

object DiModules {
    /**
     * Wraps NetworkModule's registrations into the one module loaded at startup.
     */
    val module: Module = discovery.koin.dsl.c.b(false, NetworkModule)
}
