/*
 * Reports playback position, duration and live state for an ExoPlayer, and picks a different
 * position source depending on the stream mode and the DVR flag. Construction subscribes to
 * playback events and registers this object as the event handler's duration provider and with the
 * lifecycle manager. Until setPlayer is called, only default values come back. The first idle
 * event records the player position and the wall clock, and the channel-without-DVR path then
 * extends that position by elapsed time.
 */
package com.veltavo.player.exoplayer

import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.manifest.metadata.ManifestMetadata
import com.veltavo.player.manifest.timeline.TimelinePositionResolver
import com.veltavo.player.utils.lifecycle.LifecycleObserversManager
import com.veltavo.player.utils.lifecycle.PlayerLifecycleObserver
import com.veltavo.player.utils.log.PlayerLogger
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.Calendar
import kotlin.math.max

internal class LivePositionTracker(
    private val playbackStateEvents: PlayerEventObservables,
    private val timelineDataProvider: TimelinePositionResolver,
    calendar: Calendar,
    lifecycleObserversManager: LifecycleObserversManager,
    exoPlayerEventHandler: ExoPlayerEventHandler,
) : PlaybackTimeSource,
    PlayerLifecycleObserver {

    /**
     * The wall clock at each read, so a channel position without DVR grows by the time since the
     * first idle event.
     */
    private val startTimeMs: Long get() = System.currentTimeMillis()

    /**
     * Null until setPlayer is called; while it is null, every getter returns 0, null or false.
     */
    private var player: ExoPlayer? = null
    /**
     * Stays zero until the first idle event arrives, so the channel-without-DVR path only applies
     * after that event.
     */
    private var referenceStartMs = 0L
    private var lastPlayerPositionMs = 0L
    /**
     * Returned by getDurationMs; it stays 0 until the timeline first reports a set duration.
     */
    private var lastKnownDurationMs = 0L
    private var dvrEnabled: Boolean = false
    private var streamMode: StreamMode = StreamMode.Vod
    /**
     * Reads streamMode on every access, so a later setStreamMode call is reflected.
     */
    private val isChannel get() = streamMode == StreamMode.Channel

    override val compositeDisposable = CompositeDisposable()

    init {
        subscribeToPlaybackEvents()
        exoPlayerEventHandler.setPlaybackDurationProvider(this)
        lifecycleObserversManager.addObserver(this)
    }

    override fun setPlayer(exoPlayer: ExoPlayer) {
        this.player = exoPlayer
    }

    override fun getPositionMs(): Long {
        val currentPlayer = player ?: return 0

        // channel stream without DVR: position is derived from the values captured at playback start
        if (isChannel && !dvrEnabled && referenceStartMs > 0) {
            // Example: player position 5000 at the first idle event, read 3000 ms later, gives 8000.
            return lastPlayerPositionMs + startTimeMs - referenceStartMs
        }

        // Outside the channel-without-DVR case, the result is the timeline window duration when
        // the mode is not Vod and the timeline is not empty. Otherwise it is the player duration
        // minus the manifest duration, and both are floored at 0. For example, a duration of 60000
        // and a manifest duration of 20000 give 40000.
        val contentDuration = getContentDurationMs()
        return if (contentDuration == null) {
            max(0, currentPlayer.duration - getManifestDurationMs(currentPlayer))
        } else {
            max(0, contentDuration) // to make sure the number is >= 0
        }
    }

    /**
     * False when there is no player or no current manifest.
     */
    override fun isLive(): Boolean = player?.currentManifest?.let { ManifestMetadata(it).isLive() }
        ?: false

    override fun setDvrEnabled(dvrEnabled: Boolean) {
        this.dvrEnabled = dvrEnabled
    }

    override fun setStreamMode(streamMode: StreamMode) {
        this.streamMode = streamMode
    }

    override fun getDurationMs(): Long? {
        val exoPlayer = player ?: return null

        // An empty timeline leaves the previous value in place.
        if (!exoPlayer.currentTimeline.isEmpty) {
            val window = timelineDataProvider.getWindow(
                exoPlayer.currentTimeline,
                exoPlayer.currentMediaItemIndex,
            )

            if (window.durationMs != C.TIME_UNSET) {
                // keep the last known value while the timeline reports TIME_UNSET
                lastKnownDurationMs = window.durationMs
            }
        }

        return lastKnownDurationMs
    }

    private fun getContentDurationMs(): Long? {
        val currentPlayer = player ?: return null
        val streamModeIsVod = (streamMode == StreamMode.Vod)
        // Vod mode always yields null here, so getPositionMs falls back to the manifest-based
        // value.
        val isDurationAvailable = !currentPlayer.currentTimeline.isEmpty && !streamModeIsVod

        return if (isDurationAvailable) {
            timelineDataProvider.getWindow(
                currentPlayer.currentTimeline,
                currentPlayer.currentMediaItemIndex,
            ).durationMs
        } else {
            null
        }
    }

    /**
     * Zero when the player has no current manifest.
     */
    private fun getManifestDurationMs(currentPlayer: ExoPlayer) =
        currentPlayer.currentManifest?.let {
            ManifestMetadata(it).getDurationMs()
        } ?: 0

    private fun subscribeToPlaybackEvents() {
        // Only the first idle event counts; if the stream ends without one, the error handler logs
        // the error instead.
        playbackStateEvents
            .playbackStateEventsObservable
            .filter(StartEventPredicate)
            .firstOrError()
            .subscribe(
                {
                    // If setPlayer has not been called yet, the recorded position stays 0 and only
                    // the reference time is set.
                    player?.let { lastPlayerPositionMs = it.currentPosition }
                    referenceStartMs = startTimeMs
                },
                PlaybackErrorLogger,
            )
            .addTo(compositeDisposable)
    }

    private companion object {

        val StartEventPredicate: (PlayerEvent) -> Boolean = { it is PlayerEvent.PlayerIdleEvent }
        val PlaybackErrorLogger: (Throwable) -> Unit = { e ->
            PlayerLogger.verbose("Error when observing playbackStateEventsObservable: $e")
        }
    }
}
