/*
 * Implements Media3's LoadControl, deciding when the player keeps loading media and when playback
 * may start or resume. The decisions rest on buffered time and on bytes held by a shared
 * DefaultAllocator. onTracksSelected records whether a video renderer got a track and sets the
 * byte target, which shouldContinueLoading and shouldStartPlayback compare with the allocator's
 * total. Prepare, stop and release clear the target and buffering flag; stop and release also
 * reset the allocator. Instances come from the nested Builder, whose defaults are shortened when
 * isFireTvDevice returns true.
 */
package com.veltavo.player.utils

import androidx.media3.common.C
import androidx.media3.common.Timeline
import androidx.media3.common.util.Assertions
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.TrackGroupArray
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.upstream.Allocator
import androidx.media3.exoplayer.upstream.DefaultAllocator
import com.veltavo.player.utils.log.PlayerLogger

class MediaSourceConfigBuilder(
        private val allocator: DefaultAllocator,
        minBufferAudioMs: Int,
        minBufferVideoMs: Int,
        maxBufferMs: Int,
        bufferForPlaybackMs: Int,
        bufferForPlaybackAfterRebufferMs: Int,
        private val targetBufferBytes: Int,
        private val prioritizeTimeOverSizeThresholds: Boolean,
        backBufferDurationMs: Int,
        private val retainBackBufferFromKeyframe: Boolean
): LoadControl {

    companion object BufferHelper {

        private fun checkRange(value: Int, min: Int, key0: String, key1: String) {
            Assertions.checkArgument(value >= min, "$key0 cannot be less than $key1")
        }

        /**
         * Per-renderer byte budgets summed by calculateTargetBufferSize. An unlisted track type
         * throws IllegalArgumentException, which then surfaces from onTracksSelected.
         */
        private fun bufferSizeForTrackType(trackType: Int) = when (trackType) {
            C.TRACK_TYPE_VIDEO -> 32768000
            C.TRACK_TYPE_AUDIO -> 3538944
            C.TRACK_TYPE_TEXT -> 131072
            C.TRACK_TYPE_METADATA -> 131072
            C.TRACK_TYPE_CAMERA_MOTION -> 131072
            C.TRACK_TYPE_NONE -> 0
            C.TRACK_TYPE_DEFAULT -> 36438016
            else -> throw IllegalArgumentException()
        }

        /**
         * renderers and trackSelections are parallel arrays. A non-null selection at a video
         * renderer's index sets hasVideo, which picks the video minimum buffer.
         */
        private fun hasVideoRendererSelected(renderers: Array<Renderer>, trackSelections: Array<out ExoTrackSelection?>): Boolean {
            for (i in renderers.indices) {
                if (renderers[i].trackType == C.TRACK_TYPE_VIDEO && trackSelections[i] != null) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * Enforces that the two playback thresholds are non-negative and no larger than either minimum
     * buffer. The maximum must be at least both minimums, and the back buffer must be
     * non-negative. A violation throws IllegalArgumentException.
     */
    init {
        checkRange(bufferForPlaybackMs, 0, "bufferForPlaybackMs", "0")
        checkRange(bufferForPlaybackAfterRebufferMs, 0, "bufferForPlaybackAfterRebufferMs", "0")
        checkRange(minBufferAudioMs, bufferForPlaybackMs, "minBufferAudioMs", "bufferForPlaybackMs")
        checkRange(minBufferVideoMs, bufferForPlaybackMs, "minBufferVideoMs", "bufferForPlaybackMs")
        checkRange(minBufferAudioMs, bufferForPlaybackAfterRebufferMs, "minBufferAudioMs", "bufferForPlaybackAfterRebufferMs")
        checkRange(minBufferVideoMs, bufferForPlaybackAfterRebufferMs, "minBufferVideoMs", "bufferForPlaybackAfterRebufferMs")
        checkRange(maxBufferMs, minBufferAudioMs, "maxBufferMs", "minBufferAudioMs")
        checkRange(maxBufferMs, minBufferVideoMs, "maxBufferMs", "minBufferVideoMs")
        checkRange(backBufferDurationMs, 0, "backBufferDurationMs", "0")
    }

    private var hasVideo = false
    private var isBuffering = false
    private var targetBufferSize = 0
    /**
     * Stored in microseconds, the unit of LoadControl's buffered durations; for example, 500 ms
     * becomes 500000.
     */
    private val minBufferAudioUs: Long = Util.msToUs(minBufferAudioMs.toLong())
    private val minBufferVideoUs: Long = Util.msToUs(minBufferVideoMs.toLong())
    private val maxBufferUs: Long = Util.msToUs(maxBufferMs.toLong())
    private val bufferForPlaybackUs: Long = Util.msToUs(bufferForPlaybackMs.toLong())
    private val bufferForPlaybackAfterRebufferUs: Long = Util.msToUs(bufferForPlaybackAfterRebufferMs.toLong())
    private val backBufferDurationUs: Long = Util.msToUs(backBufferDurationMs.toLong())

    override fun getAllocator(): Allocator = allocator

    override fun onTracksSelected(timeline: Timeline, mediaPeriodId: MediaSource.MediaPeriodId, renderers: Array<Renderer>, trackGroups: TrackGroupArray, trackSelections: Array<ExoTrackSelection>) {
        hasVideo = hasVideoRendererSelected(renderers, trackSelections)

        // -1 means the target is summed from the selected renderers; any other value is used as
        // given.
        targetBufferSize = if (targetBufferBytes == -1) {
            calculateTargetBufferSize(renderers, trackSelections)
        } else {
            targetBufferBytes
        }

        PlayerLogger.verbose("VST: hasVideo: $hasVideo, targetBufferSize: $targetBufferSize")

        allocator.setTargetBufferSize(targetBufferSize)
    }

    override fun getBackBufferDurationUs(): Long {
        return backBufferDurationUs
    }

    override fun shouldStartPlayback(timeline: Timeline, mediaPeriodId: MediaSource.MediaPeriodId, bufferedDurationUs: Long, playbackSpeed: Float, rebuffering: Boolean, targetLiveOffsetUs: Long): Boolean {
        // Converts buffered media time to real playout time. For example, 1000000 us buffered at
        // speed 2.0 counts as 500000 us.
        val bufferedDurationUs = Util.getPlayoutDurationForMediaDuration(bufferedDurationUs, playbackSpeed)
        val minBufferDurationUs = if (rebuffering) bufferForPlaybackAfterRebufferUs else bufferForPlaybackUs
        // Playback waits only while a positive threshold is unmet and either time is prioritized
        // or allocated bytes are under the target. With the default 500 ms start threshold, 500000
        // us of playout starts playback. After a rebuffer, the threshold is 2000 ms, and the same
        // amount waits.
        val notAbleToPlay = (minBufferDurationUs > 0L) && (bufferedDurationUs < minBufferDurationUs) && (prioritizeTimeOverSizeThresholds || allocator.totalBytesAllocated < targetBufferSize)
        val shouldStartPlayback = !notAbleToPlay

        PlayerLogger.verbose("VST: shouldStartPlayback: $shouldStartPlayback, minBufferDurationUs: $minBufferDurationUs, bufferedDurationUs: $bufferedDurationUs")

        return shouldStartPlayback
    }

    /**
     * For example, a video and an audio renderer with selections give 32768000 + 3538944 =
     * 36306944 bytes. Renderers with a null selection add nothing.
     */
    fun calculateTargetBufferSize(renderers: Array<Renderer>, trackSelectionArray: Array<out ExoTrackSelection?>): Int {
        var targetBufferSize = 0
        renderers.forEachIndexed { index, _ ->
            trackSelectionArray[index]?.let {
                targetBufferSize += bufferSizeForTrackType(renderers[index].trackType)
            }
        }
        return targetBufferSize
    }

    override fun retainBackBufferFromKeyframe(): Boolean {
        return retainBackBufferFromKeyframe
    }

    override fun onPrepared() {
        resetState(false)
    }

    override fun onReleased() { resetState(true) }

    override fun onStopped() { resetState(true) }

    /**
     * targetBufferSize stays 0 until the next onTracksSelected, so any allocation count meets the
     * size target in the meantime.
     */
    private fun resetState(resetAllocator: Boolean) {
        targetBufferSize = 0
        isBuffering = false

        if (resetAllocator) { allocator.reset() }
    }

    override fun shouldContinueLoading(playbackPositionUs: Long, bufferedDurationUs: Long, playbackSpeed: Float): Boolean {
        val targetBufferSizeReached = allocator.totalBytesAllocated >= targetBufferSize

        var minBufferDurationUs = if (hasVideo) minBufferVideoUs else minBufferAudioUs
        // Above normal speed, the minimum scales to media time, so video at 1.5x needs 75000000
        // us. The next step caps that at maxBufferUs, 50000000 us by default.
        if (playbackSpeed > 1F) {
            minBufferDurationUs = Util.getMediaDurationForPlayoutDuration(minBufferDurationUs, playbackSpeed)

            minBufferDurationUs = Math.min(minBufferDurationUs, maxBufferUs)
        }

        when {
            // Below the minimum, loading continues if time is prioritized or the byte target isn't
            // reached yet.
            bufferedDurationUs < minBufferDurationUs -> { isBuffering = !(!prioritizeTimeOverSizeThresholds && targetBufferSizeReached); PlayerLogger.verbose("VST: shouldContinueLoading: isBuffering: $isBuffering, targetBufferSizeReached: $targetBufferSizeReached, minBufferUs: $minBufferDurationUs, bufferedDurationUs: $bufferedDurationUs") }
            bufferedDurationUs >= maxBufferUs -> { isBuffering = false }
            // Between the minimum and maximum, with the size target unmet, isBuffering keeps its
            // last value. Loading started below the minimum therefore continues up to maxBufferUs.
            targetBufferSizeReached -> { isBuffering = false }
        }

        return isBuffering
    }


    /**
     * Holds default thresholds in milliseconds and a -1 byte target, meaning the target is
     * computed from the selected tracks.
     */
    class Builder {

        private var minBufferAudioMs = 40000
        private var minBufferVideoMs = 50000
        private var maxBufferMs = 50000
        private var bufferForPlaybackMs = 500
        private var bufferForPlaybackAfterRebufferMs = 2000
        private var targetBufferBytes = -1
        private var prioritizeTimeOverSizeThresholds = true
        private var backBufferDurationMs = 0
        private var retainBackBufferFromKeyframe = false
        private var allocator: DefaultAllocator? = null

        /**
         * Makes build single-use: a second call fails Assertions.checkState.
         */
        private var built: Boolean = false


        /**
         * Devices whose DeviceInfo.model equals "AFTMM" get shorter audio, video and maximum
         * buffers.
         */
        init {
            if (isFireTvDevice()) {
                minBufferAudioMs = 20000
                minBufferVideoMs = 30000
                maxBufferMs = 30000
            }
        }

        fun isFireTvDevice(): Boolean = DeviceInfo.model == "AFTMM"

        fun build(): MediaSourceConfigBuilder {
            Assertions.checkState(!built)
            built = true
            if (allocator == null) {
                // Created with trim-on-reset enabled and Media3's default segment size when none
                // was set.
                allocator = DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE)
            }

            PlayerLogger.debug("VST: createDefaultLoadControl bufferForPlaybackMs: $bufferForPlaybackMs, " +
                    "bufferForPlaybackAfterRebufferMs: $bufferForPlaybackAfterRebufferMs, minBufferAudioMs: $minBufferAudioMs, " +
                    "minBufferVideoMs: $minBufferVideoMs, targetBufferBytes: $targetBufferBytes, " +
                    "prioritizeTimeOverSizeThresholds: $prioritizeTimeOverSizeThresholds")

            return MediaSourceConfigBuilder(allocator!!,
                    minBufferAudioMs,
                    minBufferVideoMs,
                    maxBufferMs,
                    bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs,
                    targetBufferBytes,
                    prioritizeTimeOverSizeThresholds,
                    backBufferDurationMs,
                    retainBackBufferFromKeyframe)
        }
    }
}
