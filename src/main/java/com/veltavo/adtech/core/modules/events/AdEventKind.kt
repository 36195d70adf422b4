/*
 * Builds the ad event types in layers: every event carries playback, video and stream ids, a break
 * event adds the break and its index, and an ad event adds the ad and its index within the break.
 * An AdKind is therefore also an AdBreakKind.
 */
package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.core.models.PlaybackStartType
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.ads.LinearAd
import com.veltavo.adtech.core.models.ads.AdBreak

/**
 * The identifiers every ad event carries: the playback, video and stream it happened in.
 */
interface AdEventKind {
    val eventId: String
    val playbackInfo: PlaybackStartType
    val assetId: String
    val videoId: String
    val streamProviderSessionId: String
    val streamId: String
    val streamType: StreamType

    /** An event about a whole ad break. */
    interface AdBreakKind : AdEventKind {
        val adBreak: AdBreak
        val adBreakIndex: Int
    }

    /** An event about one ad within its break. */
    interface AdKind : AdBreakKind {
        val ad: LinearAd
        val adIndex: Int
    }
}
