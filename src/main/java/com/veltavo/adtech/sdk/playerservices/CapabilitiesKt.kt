package com.veltavo.adtech.sdk.playerservices

import com.veltavo.adtech.core.models.AdCapability
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.PlaybackSessionConfig
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.getStreamInfo

/**
 * Only disabled features whose names map to an AdCapability are kept; unknown names are dropped.
 */
fun PlaybackSessionConfig.disabledAdtechCapabilities(): Set<AdCapability> =
  features.filter { !it.enabled }.mapNotNull { feature ->
    AdCapability.fromName(feature.name)
  }.toSet()

/** The capabilities disabled for the primary stream of this playable. */
fun Playable?.playableCapabilities(): Set<AdCapability> =
  this?.getStreamInfo(StreamInfo.Type.PRIMARY).streamInfoCapabilities()

/** The capabilities disabled by this stream's session config. */
fun StreamInfo?.streamInfoCapabilities(): Set<AdCapability> =
  this?.playbackSessionConfig?.disabledAdtechCapabilities() ?: emptySet()

/** Whether [capability] is among the disabled capabilities of this stream. */
fun StreamInfo.supportsCapability(capability: AdCapability) =
  streamInfoCapabilities().contains(capability)
