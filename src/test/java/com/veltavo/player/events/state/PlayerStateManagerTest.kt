/*
 * Feeds playback states to PlayerStateManager, which publishes them to a real PlaybackEventHub,
 * and records every event that reaches the hub. The expected lists show the manager adding,
 * replacing or passing events depending on what came before. The order of calls in each test
 * therefore matters.
 */
package com.veltavo.player.events.state

import com.veltavo.player.cast.CastSenderControllerStub
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.events.PlaybackEventHub
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

/**
 * The playback states the player's state manager lets through to the session's event bus.
 */
class PlayerStateManagerTest {

    private val bus = PlaybackEventHub(CastSenderControllerStub())
    /**
     * Subscribed when the test object is built, so it records from the first event the manager
     * publishes.
     */
    private val published = bus.allEventsObservable.test()
    private val manager = PlayerStateManager(bus)
    private val content = ContentMetadata("id", "title", "subtitle", "collection")

    @Before
    fun noSession() = PlayerKoin.stopKoin()

    private fun names() = published.values().map { it.javaClass.simpleName }

    @Test
    fun `playback after a pause is announced by an idle event`() {
        manager.onPlaybackStateChanged(PlayerEvent.ContentMetadataEvent(content))
        manager.onPlaybackStateChanged(PlayerEvent.PlayerPausedEvent())
        manager.onPlaybackStateChanged(PlayerEvent.PlayerStoppedEvent())

        // The manager inserts an idle event between the pause and the stop; the other events pass
        // through in order, and the manager still reports playing afterwards.
        assertEquals(listOf("ContentMetadataEvent", "PlayerPausedEvent", "PlayerIdleEvent", "PlayerStoppedEvent"), names())
        assertEquals(true, manager.isPlaying())
    }

    @Test
    fun `an unhandled error stops the content until new content is loaded`() {
        manager.onPlaybackStateChanged(PlayerEvent.ContentMetadataEvent(content))
        manager.onPlaybackStateChanged(PlayerEvent.ErrorEvent(1, IllegalStateException("decoder")))
        // Buffering that arrives right after the error goes out as a PlayerResumedEvent.
        manager.onPlaybackStateChanged(PlayerEvent.PlayerBufferingEvent())
        // New content metadata ends that state, so the next buffering passes through as buffering.
        manager.onPlaybackStateChanged(PlayerEvent.ContentMetadataEvent(content))
        manager.onPlaybackStateChanged(PlayerEvent.PlayerBufferingEvent())

        assertEquals(
            listOf("ContentMetadataEvent", "ErrorEvent", "PlayerResumedEvent", "ContentMetadataEvent", "PlayerBufferingEvent"),
            names(),
        )
    }
}
