/*
 * Translates the player's stream provider into the ad-tech SSAI provider, returning null for any
 * provider without a counterpart.
 */
package com.veltavo.adtech.sdk.compat.services

import com.veltavo.adtech.core.models.SsaiProvider
import com.veltavo.player.common.models.StreamProvider

fun StreamProvider.toStreamProvider(): SsaiProvider? = when (this) {
    StreamProvider.WISTERIA -> SsaiProvider.WISTERIA
    StreamProvider.GPS -> SsaiProvider.GPS
    StreamProvider.BOLT -> SsaiProvider.BOLT
    else -> null
}
