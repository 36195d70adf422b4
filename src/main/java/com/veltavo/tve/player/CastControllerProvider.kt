/*
 * Builds the cast sender controller for given player params, or returns null.
 */
package com.veltavo.tve.player

import com.veltavo.player.castsender.CastSenderController
import com.veltavo.tve.player.model.PlayerInitParams

interface CastControllerProvider {
    fun createCastController(params: PlayerInitParams): CastSenderController?
}
