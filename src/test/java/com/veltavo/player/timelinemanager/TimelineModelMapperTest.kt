/*
 * Checks StreamInfo.mapPeriods: which stream periods become video periods, their start and
 * duration, and which video markers become annotations of which period.
 */
package com.veltavo.player.timelinemanager

import com.ralranex.beam.kmp.player.timelineprovider.videocontenttimelineprovider.static.model.VideoPeriod.VideoPeriodType
import com.veltavo.player.common.models.AnnotationType
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.TimedVideoMarker
import org.junit.Assert.assertEquals
import org.junit.Test

/** The stream's periods and markers become the timeline manager's video periods. */
class TimelineModelMapperTest {

    /**
     * A period of the given type, start and duration, with its other two fields null.
     */
    private fun period(type: String, start: Long, duration: Long) =
        StreamInfo.Period(type, null, null, start, duration)

    @Test
    fun `known periods keep the markers that lie wholly inside them, end credits become up next`() {
        // Periods: promo 0–10 000 ms, ad 10 000–15 000 ms, main 15 000–75 000 ms. The credits
        // marker ends at 75 000, exactly the main period's end, and still counts as inside it.
        val streamInfo = StreamInfo(
            url = "http://127.0.0.1/stream.mpd",
            streamMode = StreamMode.Vod,
            mediaRepresentationType = MediaRepresentationType.DASH,
            periods = listOf(period("promo", 0, 10_000), period("ad", 10_000, 5_000), period("main", 15_000, 60_000)),
            videoMarkers = listOf(
                TimedVideoMarker(16_000, 30_000, AnnotationType.SKIP, "intro", "opening"),
                TimedVideoMarker(70_000, 75_000, AnnotationType.END_CREDITS, "credits"),
                // starts in the promo, ends in the main period: belongs to neither
                TimedVideoMarker(9_000, 16_000, AnnotationType.SKIP, "recap"),
            ),
        )

        val periods = streamInfo.mapPeriods()

        // The ad period is dropped, and promo and main keep their order.
        assertEquals(listOf(VideoPeriodType.PROMO, VideoPeriodType.MAIN), periods.map { it.type })
        assertEquals(emptyList<Any>(), periods[0].annotations)
        val main = periods[1]
        assertEquals(15_000L, main.startTimeMs.timeMs)
        assertEquals(60_000L, main.durationMs.durationMs)
        // The credits annotation shows nothing after the slash; a null would print as "null", so a
        // missing secondary type maps to an empty string.
        assertEquals(
            listOf("SKIP 16000-30000 intro/opening", "UP_NEXT 70000-75000 credits/"),
            main.annotations.map {
                "${it.type} ${it.startTimeMs.timeMs}-${it.endTimeMs.timeMs} ${it.primaryType}/${it.secondaryType}"
            },
        )
    }
}
