/*
 * Maps the fixture SSAI timeline into the player's Timeline. It checks the ranges, the linear ads
 * under each break and the data that breaks and ads carry.
 */
package com.veltavo.player.timelinemanager

import com.ralranex.beam.kmp.player.TimelineFixtures
import com.veltavo.player.common.models.timeline.AdBreak
import com.veltavo.player.common.models.timeline.Chapter
import com.veltavo.player.common.models.timeline.LinearAd
import com.veltavo.player.common.models.timeline.vastdata.AdBreakData
import com.veltavo.player.common.models.timeline.vastdata.LinearAdData
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** The timeline manager's period becomes the player's timeline: breaks with their ads, chapters, ad data. */
class VastDataTimelineMappersTest {

    /**
     * The body runs inside runBlocking, so it can call suspending code from a plain JUnit method.
     */
    @Test
    fun `ad breaks keep their linear ads and data, container ranges become chapters`() = runBlocking {
        val timeline = TimelineFixtures.ssaiTimeline().toTimeline()

        // 170 000 = 20 000 + 60 000 + 30 000 + 60 000, the four ranges checked below.
        assertEquals(170_000L, timeline.duration)
        // Flattens each range to its type and start+duration; for breaks it adds adIndex@start for
        // each linear ad.
        val shape = timeline.children.map { range ->
            when (range) {
                is AdBreak -> "break ${range.startTime}+${range.duration} ads=" +
                    range.children.filterIsInstance<LinearAd>().joinToString(",") { "${it.adIndex}@${it.startTime}" }
                is Chapter -> "chapter ${range.startTime}+${range.duration}"
                else -> "other"
            }
        }
        // In the pre-roll, the bumper at 0 carries adIndex -1 and the ad at 5 000 has index 0; the
        // midroll's single ad is index 0 again.
        assertEquals(
            listOf("break 0+20000 ads=-1@0,0@5000", "chapter 20000+60000", "break 80000+30000 ads=0@80000", "chapter 110000+60000"),
            shape,
        )

        val preroll = timeline.children.first() as AdBreak
        val breakData = preroll.getData()!!
        assertEquals("pre-1", breakData.id)
        assertEquals(AdBreakData.AdBreakType.PREROLL, breakData.type)
        assertEquals(listOf("http://127.0.0.1/break/pre-1/impression"), breakData.beacons.impression)

        // Child 0 of the pre-roll is the bumper; child 1 is the ad with creative id creative-2.
        val bumper = (preroll.children[0] as LinearAd).getData()!!
        assertEquals(LinearAdData.Type.KIDS_BUMPER, bumper.type)
        val ad = (preroll.children[1] as LinearAd).getData()!!
        assertEquals("creative-2", ad.creativeId)
        assertEquals(listOf("http://127.0.0.1/ad/2/complete"), ad.beacons.completes)
    }
}
