/*
 * Creates a player from init params; destroy releases what the factory keeps.
 */
package com.veltavo.tve.player

import com.veltavo.player.common.core.Player
import com.veltavo.tve.player.model.PlayerInitParams

interface PlayerFactory {
    fun createPlayer(params: PlayerInitParams): Player
    fun destroy()
}
