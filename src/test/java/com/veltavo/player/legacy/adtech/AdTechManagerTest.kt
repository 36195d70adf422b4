/*
 * Checks two things on one shared PlaybackEventHub: which timelines AdTechManager lets through to
 * the hub's timeline-update stream, and how TimelineTimeConverter treats a live stream. An RxJava
 * TestObserver, taken from the hub when the test instance is built, records every published update
 * in order. The ad-tech flag lives in global PlayerConfig, so a test turns it on itself and the
 * After method always turns it off again.
 */
package com.veltavo.player.legacy.adtech

import com.veltavo.player.cast.CastSenderControllerStub
import com.veltavo.player.cast.interactor.CastInteractorStub
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.timeline.RangeBuilder
import com.veltavo.player.common.models.timeline.Timeline
import com.veltavo.player.common.models.timeline.vastdata.TimelineData
import com.veltavo.player.config.PlayerConfig
import com.veltavo.player.events.PlaybackEventHub
import com.veltavo.player.legacy.adtech.AdTechManager.UpdateSource
import com.veltavo.player.timeline.CastAwarePositionConverter
import com.veltavo.player.timeline.TimelineTimeConverter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

/** Timelines from the manifest and from a legacy AdTech plugin become timeline-updated events. */
@Suppress("DEPRECATION")
class AdTechManagerTest {

    private val hub = PlaybackEventHub(CastSenderControllerStub())
    /**
     * The manager and its position converter are built over the same hub that the observer below
     * watches.
     */
    private val manager = AdTechManager(hub, CastAwarePositionConverter(CastInteractorStub(), TimelineTimeConverter(hub)))
    /**
     * Subscribed before any test code runs, so values() holds every timeline update from the first
     * call on.
     */
    private val published = hub.timelineUpdateObservable.test()

    /**
     * Builds a timeline from 0 to 100 000 ms. With withAdBreak it holds one break at 10 000 ms.
     * The expected 70000 below shows that the break's 30 000 is taken off the content duration.
     */
    private fun timeline(id: String, withAdBreak: Boolean): Timeline =
        RangeBuilder().timeline(id, 0, 100_000, { TimelineData.empty }) {
            if (withAdBreak) adBreak(id, 10_000, 30_000, { null })
        }

    /**
     * Stops any PlayerKoin container a previous test left, so each test starts without one.
     */
    @Before
    fun noSession() = PlayerKoin.stopKoin()

    /**
     * The flag is global and would leak into later tests if left on.
     */
    @After
    fun adTechOff() = PlayerConfig.featureFlags.setAdTechEnabled(false)

    @Test
    fun `an ad timeline stands over manifest updates until the next stream, unless ad tech is off`() {
        PlayerConfig.featureFlags.setAdTechEnabled(true)

        // With no ad timeline yet, the manifest timeline is published as is, with its full 100000.
        manager.generateTimelineEvent(timeline("manifest-1", false), UpdateSource.MANIFEST_UPDATE)
        // The ad-tech timeline replaces it, and its 30 000 ms break brings the content duration to
        // 70000.
        manager.generateTimelineEvent(timeline("ads", true), UpdateSource.AD_TECH)
        // Dropped: while an ad-tech timeline stands, manifest updates are not published, which is
        // why manifest-2 is missing from the expected list.
        manager.generateTimelineEvent(timeline("manifest-2", false), UpdateSource.MANIFEST_UPDATE)
        // Clears the standing ad timeline, so manifest-3 gets through again.
        manager.reset()
        manager.generateTimelineEvent(timeline("manifest-3", false), UpdateSource.MANIFEST_UPDATE)
        manager.generateTimelineEvent(timeline("ads", true), UpdateSource.AD_TECH)
        // With the flag off, manifest-4 is published even though an ad timeline was the last one
        // published.
        PlayerConfig.featureFlags.setAdTechEnabled(false)
        manager.generateTimelineEvent(timeline("manifest-4", false), UpdateSource.MANIFEST_UPDATE)

        assertEquals(
            listOf("manifest-1 100000", "ads 70000", "manifest-3 100000", "ads 70000", "manifest-4 100000"),
            published.values().map { "${it.timeline.discontinuityId} ${it.contentDurationMs}" },
        )
    }

    @Test
    fun `a resolution without a playable does not stop a later live stream from being left in stream time`() {
        PlayerConfig.featureFlags.setAdTechEnabled(true)
        // Built after the flag is set and before the two events, so it hears both of them on the
        // hub.
        val converter = TimelineTimeConverter(hub)

        // A resolution end with no playable, followed by a live channel's stream info; the
        // converter must still treat the stream as live.
        hub.publishEvent(PlayerEvent.PlaybackInfoResolutionEndEvent(null))
        hub.publishEvent(PlayerEvent.StreamInfoEvent(StreamInfo("http://127.0.0.1/live.mpd", StreamMode.Channel, MediaRepresentationType.DASH)))

        // Live: no ad offset is taken off (50000 - 30000 would be the VOD answer).
        assertEquals(50_000L, converter.toContentTime(50_000, timeline("ads", true)))
    }
}
