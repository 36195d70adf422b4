/*
 * Creates cast controllers for the player by delegating to the cast sender factory, taken lazily
 * from Koin on first use; a null from the factory passes straight through.
 */
package com.veltavo.tve.provider.cast

import com.veltavo.player.castsender.CastSenderController
import com.veltavo.tve.player.CastControllerProvider
import com.veltavo.tve.player.CastSenderFactory
import com.veltavo.tve.player.model.PlayerInitParams
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/** The player's cast controller, from the app's cast sender factory. */
class CastControllerProviderImpl : CastControllerProvider, KoinComponent {
    private val castSenderFactory: CastSenderFactory by inject()

    override fun createCastController(params: PlayerInitParams): CastSenderController? = castSenderFactory.create(params)
}
