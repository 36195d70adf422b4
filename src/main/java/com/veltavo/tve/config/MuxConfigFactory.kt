/*
 * Builds a MuxConfig from the stored app config's JSON. The envKey and beaconDomain strings come
 * from the mux object, and the player info is the package name with the installed version name.
 */
package com.veltavo.tve.config

import android.content.Context
import com.veltavo.mux.config.MuxConfig
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import com.veltavo.tve.player.model.PlayerInitialisationData
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * The Mux plugin's settings for a player session, from the app config's "mux" section (its
 * environment key and beacon domain); the player is the app under its own name and version. The
 * session's data is not part of it: the plugin reads the video's from the player's events.
 */
class MuxConfigFactory(private val context: Context, private val getConfigUseCase: GetConfigUseCase) {

    fun buildMuxConfig(playerInitData: PlayerInitialisationData): MuxConfig {
        // Throws IllegalStateException when there is no config or when mux is not a JSON object.
        val mux = getConfigUseCase.getConfig()?.get("mux") as? JsonObject
            ?: throw IllegalStateException("the app config has no mux settings")
        // A null versionName from the package manager is replaced with "0".
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "0"
        // getValue throws NoSuchElementException when envKey or beaconDomain is missing, and
        // jsonPrimitive throws when either of them is not a primitive.
        return MuxConfig(
            muxSettings = MuxConfig.MuxSettings(
                envKey = mux.getValue("envKey").jsonPrimitive.content,
                beaconDomain = mux.getValue("beaconDomain").jsonPrimitive.content
            ),
            playerInfo = MuxConfig.PlayerInfo(playerName = context.packageName, playerVersion = version)
        )
    }
}
