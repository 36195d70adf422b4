/*
 * Test fixtures that drive a real coordinator with scripted player events and read back what comes
 * out. midrollTimeline builds a 200 s VOD timeline. CoordinatorFeed pushes events into the
 * coordinator's input subject in the order a player sends them: load first, then play, seek, pause
 * and exit. The coordinator handles them on its own thread, so two Recorders subscribe as soon as
 * it is created and collect module events and adapter output. await polls a recorder until a
 * matching value appears or about ten seconds pass, and sec turns whole seconds into a millisecond
 * MediaPosition, so sec(75) is 75 000 ms.
 */
package com.veltavo.adtech.core.coordinator

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent
import com.veltavo.adtech.core.models.PlaybackStartType
import com.veltavo.adtech.core.models.PlaybackTimeline
import com.veltavo.adtech.core.models.SeekInitiator
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.VideoMetadata
import com.veltavo.adtech.core.models.ads.LinearAd
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.ads.Chapter
import com.veltavo.adtech.core.models.timeline.TimelineEntry
import com.veltavo.adtech.core.models.timeline.TimelineEntry.AdBreakEntry.AdBreakEntryType
import com.veltavo.adtech.core.models.timeline.TimelineEntry.ContentItem.ContentItemType
import com.veltavo.adtech.core.models.SsaiProvider
import com.veltavo.adtech.core.models.TimedMetadata
import com.veltavo.adtech.core.modules.CoordinatorApi
import com.veltavo.adtech.core.modules.ModuleSource
import com.veltavo.adtech.core.modules.events.PlayerEvent
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.fail

fun sec(seconds: Int) = MediaPosition(seconds * 1000L)

/**
 * A VOD stream of 200 s: chapter 0-60, a midroll of two 15 s ads at 60-90 (none when
 * [breakSeconds] is 0), chapter 90-200 (60-200 without the break).
 */
fun midrollTimeline(breakSeconds: Int = 30): PlaybackTimeline {
    // Both ads are 15 s long and sit at 60 s and 75 s whatever breakSeconds is. With breakSeconds
    // 0 the break is still built, but it is empty and zero long.
    val ads = if (breakSeconds > 0) listOf(LinearAd(Duration(15_000L), sec(60)), LinearAd(Duration(15_000L), sec(75))) else emptyList()
    val midroll = AdBreak("midroll", ads, Duration(breakSeconds * 1000L), sec(60), AdBreak.AdBreakType.MIDROLL)
    // This is where content resumes: 90 with the default 30 s break, so the second chapter lasts
    // 200 − 90 = 110 s. With no break it is 60, and the chapter lasts 140 s.
    val end = 60 + breakSeconds
    val chapters = listOf(Chapter(sec(0), Duration(60_000L)), Chapter(sec(end), Duration((200 - end) * 1000L)))
    // Each entry gets the same second for all three of its positions, and every pod entry refers
    // to the one midroll with index 0.
    fun chapter(type: ContentItemType, index: Int, at: Int) = TimelineEntry.ContentItem(type, index, chapters[index], sec(at), sec(at), sec(at))
    fun pod(type: AdBreakEntryType, at: Int) = TimelineEntry.AdBreakEntry(type, 0, 0, midroll, sec(at), sec(at), sec(at))
    // Entries are in stream order: chapter 0, the pod's start and complete, then chapter 1.
    val entries = listOf(
        chapter(ContentItemType.START, 0, 0), chapter(ContentItemType.COMPLETE, 0, 60),
        pod(AdBreakEntryType.START, 60), pod(AdBreakEntryType.COMPLETE, end),
        chapter(ContentItemType.START, 1, end), chapter(ContentItemType.COMPLETE, 1, 200)
    )
    // The session id given here is what the module event LoadedMetadata later carries as
    // streamProviderSessionId.
    return PlaybackTimeline(entries, "ad-session-1", listOf(midroll), chapters)
}

/**
 * A coordinator built as the compat plugin builds it (250 ms heartbeat, 4 s ad break lookahead),
 * fed with player events; [events] records what its modules see, [outputs] what they emit.
 */
class CoordinatorFeed(moduleFactories: List<ModuleSource.ModuleFactory> = emptyList()) {
    /**
     * Private, so only the methods below can feed the coordinator; each onNext is one player
     * event.
     */
    private val input = PublishSubject.create<PlaybackEvent>()
    /** The stream's timed metadata messages (ID3/EMSG), as the player reports them. */
    val timedMetadata = PublishSubject.create<List<TimedMetadata>>()
    /**
     * The third source never emits and the fourth starts with no value.
     */
    val coordinator = CoordinatorFactory(
        CoordinatorConfig(Duration(250L), Duration(0L), Duration(4000L)),
        moduleFactories
    ).create(input, timedMetadata, Observable.never(), BehaviorSubject.create())
    /**
     * The recorders are created right after the coordinator and before any input is sent, so
     * nothing emitted for a load is missed.
     */
    val events = Recorder((coordinator as CoordinatorApi).observeEvents())
    val outputs = Recorder(coordinator.adapterEvents)

    /**
     * Gives the program date time for a stream second: a fixed base plus the seconds in
     * milliseconds, so stream positions and wall-clock times advance together.
     */
    private fun pdt(seconds: Int) = Duration(1_700_000_000_000L + seconds * 1000L)

    fun load(timeline: PlaybackTimeline, streamType: StreamType = StreamType.VOD, ssaiProvider: SsaiProvider? = null) {
        // The first flag is true for every stream type but VOD. Events go as request, then
        // metadata, then buffering at 0 s, so the coordinator has the timeline before any playback
        // event.
        input.onNext(PlaybackEvent.StreamRequestedEvent(streamType != StreamType.VOD, "video-1", "playback-1", PlaybackStartType.USER_INITIATED, streamType))
        input.onNext(
            PlaybackEvent.LoadedMetadataEvent(
                videoMetadata(), timeline, ssaiProvider, PlaybackStartType.USER_INITIATED, streamType, "playlist-1", null
            )
        )
        input.onNext(PlaybackEvent.BufferingEvent(sec(0), pdt(0)))
    }

    /** Plays from [from] to [to] seconds, one progress report a second. */
    fun play(from: Int, to: Int) {
        input.onNext(PlaybackEvent.PlayEvent(sec(from), pdt(from)))
        // With to ≤ from only the PlayEvent is sent. For example, play(30, 100) sends a play at 30
        // and 70 progress reports for 31..100.
        for (second in from + 1..to) input.onNext(PlaybackEvent.ProgressEvent(sec(second), pdt(second), Duration(200_000L)))
    }

    /**
     * Only announces the seek; the playhead moves only through seek.
     */
    fun requestSeek(from: Int, to: Int) =
        input.onNext(PlaybackEvent.SeekRequestedEvent(sec(from), pdt(from), sec(to), SeekInitiator.USER))

    fun seek(to: Int) {
        // Seeking and seeked go out back to back for the same target, with nothing in between.
        input.onNext(PlaybackEvent.SeekingEvent(sec(to), pdt(to)))
        input.onNext(PlaybackEvent.SeekedEvent(sec(to), pdt(to)))
    }

    fun exit(at: Int) = input.onNext(PlaybackEvent.ExitEvent(sec(at), pdt(at)))

    /** The streaming session the compat plugin announces before the first stream. */
    fun startSession(session: SessionMetadata) = input.onNext(PlaybackEvent.StreamingSessionStartedEvent(session))

    fun pause(at: Int) = input.onNext(PlaybackEvent.PauseEvent(sec(at), pdt(at)))

    /** Records what an observable emits on the coordinator's thread, for reading on the test's. */
    class Recorder<T : Any>(source: Observable<out T>) {
        // Copy-on-write, so the coordinator thread can add while the test thread reads.
        private val recorded = CopyOnWriteArrayList<T>()

        init {
            // Subscribed at construction, so a Recorder sees only values emitted after it is made.
            source.subscribe { recorded.add(it) }
        }

        // Returns a snapshot copy, so the caller's list does not change while it is read.
        fun values(): List<T> = recorded.toList()
    }

    /** Waits (the coordinator works on its own thread) until [observer] holds a value matching [predicate]. */
    fun <T : Any> await(observer: Recorder<T>, what: String, predicate: (T) -> Boolean): T {
        // Checks at most 1000 times, 10 ms apart (about ten seconds), before failing with the
        // values seen so far.
        repeat(1000) {
            observer.values().firstOrNull(predicate)?.let { return it }
            Thread.sleep(10)
        }
        fail("no $what in ${observer.values()}")
        // fail is a void Java method, so Kotlin needs this throw to give the function an end of
        // type Nothing.
        throw AssertionError()
    }

    /**
     * The 170 s content length matches the default timeline: 60 s plus 110 s of chapters, without
     * the 30 s break.
     */
    private fun videoMetadata() = VideoMetadata(
        null, null, null, null, null, null, null, Duration(170_000L), null, null, emptyList(), null, null, null,
        null, "Show", sec(0), emptyList(), VideoMetadata.VideoType.EPISODE, false, emptyList(), null, null
    )
}
