/*
 * Reads stream details from a Playable: the client stream type from its extras, where non-string
 * values give null, and the first stream info of the fallback or primary type.
 */
package com.veltavo.adtech.sdk.playerservices

import com.veltavo.adtech.common.extensions.nullIfBlank
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.StreamInfo

/**
 * The client stream type stored in this playable's extras.
 */
fun Playable.clientStreamType(): String? =
  (extras?.get("PIR_STREAM_MODE_EXTRAS_KEY") as? String).nullIfBlank()

/**
 * Returns null when no fallback stream exists. If there are several, the first one wins.
 */
fun Playable.fallbackStreamInfo(): StreamInfo? = streamInfos.firstOrNull { it.type == StreamInfo.Type.FALLBACK }

fun Playable.primaryStreamInfo(): StreamInfo? = streamInfos.firstOrNull { it.type == StreamInfo.Type.PRIMARY }
