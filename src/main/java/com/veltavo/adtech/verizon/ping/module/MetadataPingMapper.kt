/*
 * Turns a loaded-metadata event into a stream of ping requests, or into an empty stream when
 * pinging does not apply. When it applies, it packs the playback context and timeline into a
 * PingEventInfo. It then feeds coordinator events and the module's own ping responses into
 * pingStream, which closes a loop between requests and responses.
 */
package com.veltavo.adtech.verizon.ping.module

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.common.extensions.isNotNullOrEmpty
import com.veltavo.adtech.core.models.SsaiProvider
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.toPlaybackContext
import com.veltavo.adtech.core.modules.CoordinatorApi
import com.veltavo.adtech.core.modules.events.LoadedMetadata
import com.veltavo.adtech.verizon.ping.module.PingModule.PingEvent
import io.reactivex.Observable

internal class MetadataPingMapper(
    private val isVodAllowed: Boolean,
    private val coordinator: CoordinatorApi,
    private val pingModule: PingModule
) : (LoadedMetadata) -> Observable<PingEvent.Request> {
    override fun invoke(loadedMetadata: LoadedMetadata): Observable<PingEvent.Request> {
        val timeline = loadedMetadata.metadata
        val urlTemplate = timeline?.pingUrlTemplate
        /**
         * Pings are sent for SIMULCAST streams, and for VOD streams only when VOD is allowed.
         */
        val areAdsAllowed =
            loadedMetadata.streamType == StreamType.SIMULCAST
                    || (isVodAllowed && loadedMetadata.streamType == StreamType.VOD)

        // A null or empty template text leaves pinging off.
        val pingsAreConfigured = urlTemplate?.template.isNotNullOrEmpty()

        // All five checks must hold, and the null checks also let the compiler smart-cast
        // urlTemplate and timeline below.
        return if (loadedMetadata.ssaiProvider == SsaiProvider.WISTERIA
                && areAdsAllowed && pingsAreConfigured && urlTemplate != null && timeline != null) {
            // Any start position above zero counts as resuming: 12000 ms gives true, and 0 gives
            // false.
            val isContinueWatching = loadedMetadata.videoMetadata.startPositionInMs.compareTo(MediaPosition(0)) > 0
            val context = PingEventInfo(loadedMetadata.toPlaybackContext(), isContinueWatching, urlTemplate, timeline)

            pingStream(
                context,
                coordinator.observeEvents(),
                pingModule.outputEvents.ofType(PingResponse::class.java),
                timeline
            )
        } else {
            Observable.empty()
        }
    }
}
