/*
 * Publishes events straight into a PlaybackEventHub and watches its streams with RxJava test
 * observers. The state stream drops a state repeated back to back but never an error, and a
 * destroy lifecycle event completes every stream. Each test runs with PlayerKoin stopped.
 */
package com.veltavo.player.events

import com.veltavo.player.cast.CastSenderControllerStub
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.LifecycleEventParam
import com.veltavo.player.common.events.PlayerEvent
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

class PlaybackEventHubTest {

    private val hub = PlaybackEventHub(CastSenderControllerStub())
    private val param = LifecycleEventParam(true, true, false)

    @Before
    fun noSession() = PlayerKoin.stopKoin()

    @Test
    fun `a playback state repeated in a row reaches the state stream once, errors every time`() {
        // The observers subscribe before anything is published, so they see every event.
        val states = hub.playbackStateEventsObservable.test()
        val all = hub.allEventsObservable.test()
        val error = PlayerEvent.ErrorEvent(1, IllegalStateException("x"))

        // Buffering twice in a row, then stopped, then the same error instance twice.
        listOf(PlayerEvent.PlayerBufferingEvent(), PlayerEvent.PlayerBufferingEvent(), PlayerEvent.PlayerStoppedEvent(), error, error)
            .forEach(hub::publish)

        // The second buffering is dropped; both errors pass.
        assertEquals(
            listOf("PlayerBufferingEvent", "PlayerStoppedEvent", "ErrorEvent", "ErrorEvent"),
            states.values().map { it.javaClass.simpleName },
        )
        // The all-events stream keeps all five events.
        assertEquals(5, all.valueCount())
    }

    @Test
    fun `the destroy event is delivered, then every stream completes and later events are dropped`() {
        val lifecycle = hub.lifecycleEventObservable.test()
        val states = hub.playbackStateEventsObservable.test()

        hub.onEvent(LifecycleEvent.OnDestroyEvent(param))
        // This is published after the destroy, so it must reach no stream.
        hub.onEvent(PlayerEvent.PlayerStoppedEvent())

        lifecycle.assertValueCount(1).assertComplete()
        states.assertNoValues().assertComplete()
    }
}
