package com.veltavo.mux.di

import discovery.koin.core.Koin
import discovery.koin.core.component.KoinComponent

internal interface KoinOwner : KoinComponent {
    override fun getKoin(): Koin

    /**
     * Lets callers get the container through an owner without depending on how it is held.
     */
    object ComponentHelper {
        fun getKoin(owner: KoinOwner): Koin {
            return owner.getKoin()
        }
    }
}
