package com.veltavo.adtech.sdk.playerservices

import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.LifecycleEventParam
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * observePlayerStreams as the session plugins use it: per content, how its playback info
 * resolution ended and how the stream was left (completed, switched before it started, or exited
 * after an unhandled error).
 */
@RunWith(RobolectricTestRunner::class)
class PlayerStreamsTest {
    /**
     * Shared by the proxy and playback(): whichever asks for a method name first creates its
     * subject, and both then use that same instance.
     */
    private val subjects = ConcurrentHashMap<String, PublishSubject<Any>>()
    /**
     * Calls to methods that return Observable get the subject for the method's name; every other
     * call answers null.
     */
    private val playerEvents = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlayerEventObservables::class.java)) { _, method, _ ->
        if (method.returnType == Observable::class.java) subjects.getOrPut(method.name) { PublishSubject.create() } else null
    } as PlayerEventObservables

    /**
     * Events go to the playback state stream unless a stream name is given. The 150 ms pause lets
     * the single-scheduler pipeline handle each event before the next arrives, so the order the
     * test relies on holds.
     */
    private fun playback(event: Any, stream: String = "getPlaybackStateEventsObservable") {
        subjects.getOrPut(stream) { PublishSubject.create() }.onNext(event)
        Thread.sleep(150)
    }

    private fun content(id: String) = PlayerEvent.ContentMetadataEvent(ContentMetadata(id, "Title", "Subtitle", "collection"))

    @Test
    fun `each content reports its resolution and how it ended`() {
        // Every run starts with PlayerKoin stopped, so no container from an earlier test is in
        // place.
        if (!PlayerKoin.isStopped()) PlayerKoin.stopKoin()
        // Written from the IO thread that collects and read by the test thread, hence a
        // copy-on-write list.
        val seen = CopyOnWriteArrayList<String>()
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            // The block runs once per content. It waits for the resolution and then for the exit,
            // so each content adds exactly two lines, in that order.
            playerEvents.observePlayerStreams<String>(Schedulers.single()) { source, metadata, resolution, exit, _ ->
                val resolved = resolution.await()
                // Only a success state carries a selected stream; any other state prints as
                // "null".
                val selected = (resolved as? PlaybackResolutionState.ResolutionSuccessState)?.selectedStream?.url
                source.emit("${metadata.contentMetadata.id} ${resolved::class.simpleName} $selected")
                val exitState = exit.await()
                source.emit("${metadata.contentMetadata.id} ${exitState::class.simpleName} ${(exitState as? PlaybackExitState.ExitedWithErrorState)?.errorEvent?.errorCode}")
            }.collect { seen += it }
        }
        // Gives the collector time to subscribe before the first event is published.
        Thread.sleep(300)
        val stream = StreamInfo("http://127.0.0.1/a.mpd", StreamMode.Vod, MediaRepresentationType.DASH)

        playback(content("A"))
        playback(PlayerEvent.PlaybackInfoResolutionEndEvent(Playable("A", listOf(stream))))
        playback(PlayerEvent.StreamInfoEvent(stream))
        playback(PlayerEvent.PlayerCompletedEvent())

        // B never gets a resolution end event; the next content's metadata is what ends it.
        playback(content("B"))
        // a handled error neither fails the resolution nor ends the stream with an error
        playback(PlayerEvent.ErrorEvent(1, RuntimeException("retried"), isHandled = true))
        // C's metadata arriving while B is unresolved is expected to report B as
        // SwitchedToNextStreamBeforeResolution, then SwitchedToNextStreamExitState.
        playback(content("C"))
        playback(PlayerEvent.PlaybackInfoResolutionEndEvent(Playable("C", listOf(stream))))
        playback(PlayerEvent.StreamInfoEvent(stream))
        // This error has no isHandled = true, so code 42 is expected as C's ExitedWithErrorState.
        playback(PlayerEvent.ErrorEvent(42, RuntimeException("decoder failed")))
        // Goes out on the lifecycle stream, not the playback state stream.
        playback(LifecycleEvent.OnDestroyEvent(LifecycleEventParam(false, false, false)), "getLifecycleEventObservable")
        Thread.sleep(300)
        // Cancelling the scope stops the collection before the list is checked.
        scope.cancel()

        assertEquals(
            listOf(
                "A ResolutionSuccessState http://127.0.0.1/a.mpd", "A CompletedExitState null",
                "B SwitchedToNextStreamBeforeResolution null", "B SwitchedToNextStreamExitState null",
                "C ResolutionSuccessState http://127.0.0.1/a.mpd", "C ExitedWithErrorState 42",
            ),
            seen
        )
    }
}
