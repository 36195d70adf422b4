/*
 * Audio renderer that records the last volume sent through MSG_SET_VOLUME and wraps decoder
 * failures in CodecCauseException. onStarted runs the base start with the sink at full volume,
 * then sets the sink back to the recorded volume.
 */
package com.veltavo.player.exoplayer

import android.content.Context
import android.os.Handler
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.MediaCodecAudioRenderer
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter
import androidx.media3.exoplayer.mediacodec.MediaCodecDecoderException
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import com.veltavo.player.errors.CodecCauseException

internal class VolumeAwareAudioRenderer(
        context: Context,
        codecAdapterFactory: MediaCodecAdapter.Factory,
        mediaCodecSelector: MediaCodecSelector,
        enableDecoderFallback: Boolean,
        eventHandler: Handler?,
        eventListener: AudioRendererEventListener?,
        private val audioSink: AudioSink
) : MediaCodecAudioRenderer(context, codecAdapterFactory, mediaCodecSelector, enableDecoderFallback, eventHandler, eventListener, audioSink) {

    /**
     * Stays at 1.0 until a volume message arrives.
     */
    private var volume: Float = 1.0f


    override fun createDecoderException(cause: Throwable, codecInfo: MediaCodecInfo?): MediaCodecDecoderException {
        return CodecCauseException(cause, codecInfo)
    }

    @Throws(ExoPlaybackException::class)
    override fun handleMessage(messageType: Int, message: Any?) {
        // The base class still handles every message, including applying the volume; this override
        // only records it.
        super.handleMessage(messageType, message)

        when (messageType) {
            Renderer.MSG_SET_VOLUME -> {
                volume = message as Float
            }
        }
    }

    /**
     * Example: after a volume of 0.3 is set, the sink plays at 1.0 during super.onStarted() and
     * ends at 0.3.
     */
    override fun onStarted() {
        // Full volume is applied while the base implementation runs,
        // then the last requested volume is restored.
        audioSink.setVolume(1.0f)

        super.onStarted()

        audioSink.setVolume(volume)
    }
}
