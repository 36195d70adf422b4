/*
 * Checks that PlayerLifecycleAdapter turns a host's lifecycle changes into events for attached
 * observers through a PlaybackEventHub. It also checks that handleDestroy ends the player's Koin
 * session. The test starts Koin with a minimal module that gives the player-session scope a timer,
 * session info and an EventBus. It moves a LifecycleRegistry from STARTED to CREATED and then
 * destroys. The global LifecycleObserver.destroyOnBackground flag is set false for the test and
 * restored in stop().
 */
package com.veltavo.player.utils.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.test.core.app.ApplicationProvider
import com.veltavo.player.cast.CastSenderControllerStub
import com.veltavo.player.cast.RemotePlayer
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.di.playerScopeQualifier
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.di.FactorySessionManagerFactory
import com.veltavo.player.di.RemotePlayerEventsFactory
import com.veltavo.player.di.UtilsDefinition
import com.veltavo.player.events.EventBus
import com.veltavo.player.events.PlaybackEventHub
import com.veltavo.player.utils.SessionTimer
import com.veltavo.player.utils.session.SessionInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner

/**
 * The host's lifecycle reaches the player's observers through the session's event bus, and the
 * destroy event ends the player's Koin session once the last observer has left.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerLifecycleAdapterTest {

    /**
     * A bare LifecycleOwner whose state the test sets directly through the registry.
     */
    private class Host : LifecycleOwner {
        val registry = LifecycleRegistry(this)
        override val lifecycle: Lifecycle get() = registry
    }

    /**
     * Records each event it receives, in order, so the sequence can be compared by class name.
     */
    private class Observer : PlayerLifecycleObserver {
        override val compositeDisposable = io.reactivex.disposables.CompositeDisposable()
        val seen = mutableListOf<LifecycleEvent>()
        override fun onBackgroundEntered(lifecycleEvent: LifecycleEvent.BackgroundEnteredEvent) { seen += lifecycleEvent }
        override fun onForegroundEntered(lifecycleEvent: LifecycleEvent.ForegroundEnteredEvent) { seen += lifecycleEvent }
        override fun onDestroy(lifecycleEvent: LifecycleEvent.OnDestroyEvent) { seen += lifecycleEvent }
    }

    @After
    fun stop() {
        // destroyOnBackground is global state on an object. It is put back to true so other tests
        // see the default.
        LifecycleObserver.destroyOnBackground = true
        PlayerKoin.stopKoin()
    }

    @Test
    fun `host lifecycle reaches the observers and destroy ends the player session`() {
        // Any Koin left from earlier is stopped before initKoin starts a fresh one.
        PlayerKoin.stopKoin()
        val koin = PlayerKoin.initKoin(
            ApplicationProvider.getApplicationContext(),
            module {
                single<RemotePlayer> { CastSenderControllerStub() }
                scope(playerScopeQualifier) {
                    scoped<SessionTimer> { UtilsDefinition(this, it) }
                    scoped<SessionInfo> { FactorySessionManagerFactory(this, it) }
                    scoped<EventBus>(named<EventBus>()) { RemotePlayerEventsFactory(this, it) }
                }
            },
        )
        // The bus is fetched from the "playerSession" scope, and the cast fails unless the factory
        // produced a PlaybackEventHub. The adapter and the observers manager must share this one
        // bus.
        val bus = koin.getScope("playerSession").get<EventBus>(named<EventBus>()) as PlaybackEventHub
        // An overlay asked to keep the player in background: nothing is to be released.
        LifecycleObserver.destroyOnBackground = false
        val host = Host()
        // The manager starts with no observers. The observer added through attach is the only one
        // notified.
        val adapter = PlayerLifecycleAdapter(host, LifecycleObserver, LifecycleObserversManager(emptyList(), bus), bus, null)
        val observer = Observer()
        adapter.attach(observer)

        // Moving to STARTED produces ForegroundEnteredEvent. Dropping back to CREATED produces
        // BackgroundEnteredEvent.
        host.registry.currentState = Lifecycle.State.STARTED
        host.registry.currentState = Lifecycle.State.CREATED
        // handleDestroy sends OnDestroyEvent last and then stops PlayerKoin.
        adapter.handleDestroy()

        assertEquals(
            listOf("ForegroundEnteredEvent", "BackgroundEnteredEvent", "OnDestroyEvent"),
            observer.seen.map { it.javaClass.simpleName },
        )
        // The background event carries the player-wide release setting in its release slot.
        assertEquals(false, observer.seen[1].lifecycleEventParam.shouldReleaseWhenBackgrounded)
        assertTrue(PlayerKoin.isStopped())
    }
}
