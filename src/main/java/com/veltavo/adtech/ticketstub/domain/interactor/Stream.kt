/*
 * Groups the identifiers and types of one playback stream with its ticket stub ad; the ad,
 * provider session ID and client stream type may be null.
 */
package com.veltavo.adtech.ticketstub.domain.interactor

import com.veltavo.adtech.core.models.PlaybackStartType
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.ads.TicketStubAd

data class Stream(
        val ticketStubAd: TicketStubAd?,
        val playbackId: String,
        val playbackStartType: PlaybackStartType,
        val videoId: String,
        val streamType: StreamType,
        val streamProviderSessionId: String?,
        val clientStreamType: String?
)
