/*
 * Wraps a player overlay config, unchanged, in the player overlay module config handed to the ad
 * SDK.
 */
package com.veltavo.tve.adtech.mapper

import com.veltavo.adtech.sdk.PlayerOverlayConfig
import com.veltavo.adtech.sdk.defaultsdk.config.modules.PlayerOverlayModuleConfig

class SdkParamsMapper {

    fun map(
        playerOverlayConfig: PlayerOverlayConfig
    ) = PlayerOverlayModuleConfig(
        playerOverlayConfig = playerOverlayConfig
    )
}
