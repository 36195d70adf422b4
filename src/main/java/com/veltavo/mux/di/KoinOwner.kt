/*
 * Lets implementers resolve through a Koin instance they hold, rather than a global one, by
 * routing KoinComponent.getKoin to koinInstance.
 */
package com.veltavo.mux.di

import org.koin.core.Koin
import org.koin.core.component.KoinComponent

interface KoinOwner : KoinComponent {
    val koinInstance: Koin

    override fun getKoin(): Koin = koinInstance

    object ComponentHelper {
        fun getKoin(owner: KoinOwner): Koin {
            return owner.getKoin()
        }
    }
}
