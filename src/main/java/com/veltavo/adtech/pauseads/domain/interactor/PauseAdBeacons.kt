/*
 * Turns a PauseAd's tracking URLs into typed beacons, and tells whether the pause-ads mode is
 * anything other than StaticMode.
 */
package com.veltavo.adtech.pauseads.domain.interactor

import com.veltavo.adtech.common.BeaconUrl
import com.veltavo.adtech.core.models.ads.PauseAd
import com.veltavo.adtech.pauseads.PauseAdsMode
import com.veltavo.adtech.pauseads.domain.PauseAdBeacon

internal fun isNotDefaultMode(mode: PauseAdsMode) = mode != PauseAdsMode.StaticMode

/**
 * Builds one beacon per URL in events.impressions, keeping their order and any duplicates; no URLs
 * gives an empty list.
 */
internal fun PauseAd.toImpressionBeacons(): List<PauseAdBeacon.ImpressionBeacon> =
    this.events
        .impressions
        .map { PauseAdBeacon.ImpressionBeacon(BeaconUrl(it)) }

/**
 * Does the same as the impression mapping, but for events.completions.
 */
internal fun PauseAd.toCompletionBeacons(): List<PauseAdBeacon.CompletionBeacon> =
    this.events
        .completions
        .map { PauseAdBeacon.CompletionBeacon(BeaconUrl(it)) }
