package com.veltavo.player.tracks.image

import androidx.media3.common.C
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.dash.manifest.AdaptationSet
import androidx.media3.exoplayer.dash.manifest.Period
import com.veltavo.player.common.events.ImageTracksUpdatedEvent
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.exoplayer.ManifestEventSource
import com.veltavo.player.manifest.DashManifestAccessor
import com.veltavo.player.timeline.AdBreakLocator
import com.veltavo.player.timeline.CastAwarePositionConverter
import com.veltavo.player.tracks.ImageTrack
import com.veltavo.player.utils.log.PlayerLogger
import com.google.common.collect.Iterables
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/**
 * Loads and maps information about available image tracks, and emits [ImageTracksUpdatedEvent]
 * when tracks are loaded or changed.
 */
internal class ImageTrackManager(
    private val eventPublisher: PlayerEventListener,
    dashManifestParserContract: ManifestEventSource,
    private val timeConversionUtil: CastAwarePositionConverter,
    private val timelineAdUtil: AdBreakLocator
) {
    /**
     * All subscriptions live here so reset can stop manifest updates.
     */
    private val disposables = CompositeDisposable()
    /**
     * Map of track key to data; replaced wholesale, never merged, so tracks absent from the latest
     * manifest disappear.
     */
    private var trackDataByKey: HashMap<String, ImageTrackData> = HashMap()
    /**
     * Supplies adaptation set ids when the manifest gives none; restarted at 0 for each manifest
     * update, so keys stay stable across identical manifests.
     */
    private var syntheticStartCounter = 0L

    init {
        // Manifest events are handled on the main thread, so map replacement and event publishing
        // do not race.
        dashManifestParserContract.manifestEvents
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { updateFromManifest(it) }
            .addTo(disposables)
    }

    /**
     * Updates the list of current image tracks from a parsed DASH Manifest.
     * If the track list has changed, it emits [ImageTracksUpdatedEvent] with the new tracks.
     *
     * @param manifest Parsed metadata information for a DASH manifest.
     */
    private fun updateFromManifest(manifest: DashManifestAccessor) {
        // An event is published only when the track map actually changed, avoiding duplicate
        // updates on identical manifests.
        if (updateTracks(manifest)) {
            eventPublisher.onEvent(
                ImageTracksUpdatedEvent(imageTracks)
            )
        }
    }

    /**
     * Clears the active image tracks and a disposes of any resources used by the class.
     */
    fun reset() {
        // Clearing stops further manifest handling; a new instance is needed to observe manifests
        // again.
        disposables.clear()
        syntheticStartCounter = 0L
        trackDataByKey.clear()
    }

    private val imageTracks: List<ImageTrack>
        get() = trackDataByKey.values.map { it.toImageTrack() }

    private fun updateTracks(manifest: DashManifestAccessor): Boolean {
        // Built fresh each pass, then compared with the current map to detect any change.
        val newKeysToTrackData = HashMap<String, ImageTrackData>()
        syntheticStartCounter = 0L

        repeat(manifest.periodCount) { periodIndex ->
            val period = manifest.getPeriod(periodIndex)
            // Periods that fall inside an ad break contribute no image tracks.
            if(timelineAdUtil.isInAdBreak(period.startMs)) return@repeat

            period.adaptationSets.forEach { adaptationSet ->
                if (adaptationSet.type != C.TRACK_TYPE_IMAGE) {
                    // This adaptation set is not an image track, we're only dealing with images.
                    return@forEach
                }
                // Build the key for the ImageTrack. It should be unique by period.
                val key = buildTrackKey(period, adaptationSet)

                // Parse all of the potential uris from the adaptation set.
                val representationData = parseRepresentations(adaptationSet)

                // Find the maximum values of each representation.
                val (maxWidth, maxHeight) = findLargestRepresentation(representationData)

                // The period start is converted to player time, the duration to milliseconds.
                val startTimeUs = manifest.getPeriodStartUs(period)
                // Duration is read before the start-time check, but both are validated before any
                // track is stored.
                val durationUs = manifest.getPeriodDurationUs(periodIndex)

                if (startTimeUs == C.TIME_UNSET) {
                    PlayerLogger.warnWithTag(ImageTrackManager::class.java.simpleName, "Invalid image track start time. Skipping track.")
                    return@forEach
                }
                if (durationUs == C.TIME_UNSET) {
                    PlayerLogger.warnWithTag(ImageTrackManager::class.java.simpleName, "Invalid image track duration. Skipping track.")
                    return@forEach
                }

                val trackData = ImageTrackData(
                    id = key,
                    maxWidth = maxWidth,
                    maxHeight = maxHeight,
                    startTimeMs = timeConversionUtil.toContentTime(Util.usToMs(startTimeUs)),
                    durationMs = Util.usToMs(durationUs),
                    representationData = representationData
                )

                newKeysToTrackData[key] = trackData
            }
        }

        // Data class equality compares every field, including representation lists, so any changed
        // value counts as an update.
        val updated = trackDataByKey != newKeysToTrackData
        if (updated) {
            trackDataByKey = newKeysToTrackData
        }
        return updated
    }

    /**
     * Finds the largest width/height quality from the stored list of representation data, based on
     * available pixel area.
     *
     * @param representations List of image representations.
     * @return A pair of <width, height> for the largest possible image.
     */
    private fun findLargestRepresentation(representations: List<ImageRepresentationData>): Pair<Int, Int> {
        // Starting at zero means an empty list yields (0, 0), and representations with zero area
        // are never chosen.
        var maxWidth = 0
        var maxHeight = 0
        representations.forEach {
            // Comparison is by pixel area; on a tie the earlier representation wins. For 320x180
            // against 160x90, 57600 beats 14400.
            if (it.width*it.height > maxWidth*maxHeight) {
                maxWidth = it.width
                maxHeight = it.height
            }
        }

        return Pair(maxWidth, maxHeight)
    }

    /**
     * Parses an adaptation set and returns a list of image representations for building image uris.
     *
     * @param adaptationSet The current image adaptation set inside a period entry.
     * @return A list of representations derived from the manifest.
     */
    private fun parseRepresentations(adaptationSet: AdaptationSet): ArrayList<ImageRepresentationData> = arrayListOf<ImageRepresentationData>().apply {
        adaptationSet.representations.forEach {
            // Representations lacking a segment index cannot produce image URIs, so they are
            // dropped with a warning.
            val representationIndex = it.index ?: run {
                PlayerLogger.warnWithTag(ImageTrackManager::class.java.simpleName, "Skipping image track representation with no segment index. id: ${it.format.id}")
                return@forEach
            }

            // Only the first base URL is used; none means the representation is skipped.
            val baseUrl = Iterables.getFirst(it.baseUrls, null)?.url ?: run {
                PlayerLogger.warnWithTag(ImageTrackManager::class.java.simpleName, "Skipping image track representation with no base url. id: ${it.format.id}")
                return@forEach
            }

            add(
                ImageRepresentationData(
                    id = it.format.id,
                    bitrate = it.format.bitrate,
                    width = it.format.width,
                    height = it.format.height,
                    baseUri = baseUrl,
                    index = representationIndex
                )
            )
        }
    }

    /**
     * Builds a unique, but stable key string for an image track. If an adaptation set has
     * no id assigned (using -1 as a default), this method will increment a counter starting
     * from 0 for each empty id until an id can be created from the period id + counter.
     * This id is likely to be unique, but part of the unique key will always be the period id.
     * The exception is if this id conflicts with an existing entry in the list of image tracks.
     * In this case, a previously sent update may be overwritten.
     *
     * @param period The current period entry from the manifest.
     * @param adaptationSet The current image adaptation set inside the period entry.
     * @return The unique key representing this image track.
     */
    private fun buildTrackKey(period: Period, adaptationSet: AdaptationSet): String {
        // An id of -1 gets a counter value, restarted for each manifest pass, so the same manifest
        // parsed twice yields the same keys.
        val adaptationSetVal = if (adaptationSet.id == -1L) syntheticStartCounter++ else adaptationSet.id
        // Key format is period id, underscore, adaptation set value, for example "p0_3".
        return "${period.id}_$adaptationSetVal"
    }

    private fun ImageTrackData.toImageTrack() =
        ImageTrack(
            id = this.id,
            maxWidth = this.maxWidth,
            maxHeight = this.maxHeight,
            startTimeMs = this.startTimeMs,
            durationMs = this.durationMs
        )
}
