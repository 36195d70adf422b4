/*
 * Stream play modes; isLiveContent is false only for Vod, and the enum is serialised by constant
 * name.
 */
package com.veltavo.player.common.models

import kotlinx.serialization.Serializable

/**
 * How a stream is played: on demand, a live channel, or a live event started over from its
 * beginning or from now.
 */
@Serializable
enum class StreamMode(val isLiveContent: Boolean) {
    Vod(false),
    Channel(true),
    StartOverLive(true),
    StartOverOnNow(true);
}
