/*
 * Builds the renderer set for the player, replacing the default audio, text and video renderers
 * with one custom renderer each: VolumeAwareAudioRenderer, a text renderer picked by
 * TextRendererFactory, and DolbyVisionVideoRenderer. Whether MediaCodec queueing is asynchronous
 * is decided once, at construction, from a feature flag. The audio and video renderers take the
 * inherited codecAdapterFactory, which is where forceEnableMediaCodecAsynchronousQueueing takes
 * effect, so that choice reaches both. The video renderer also gets the capability provider it
 * uses for HDCP-based HDR filtering.
 */
package com.veltavo.player.exoplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.text.TextOutput
import androidx.media3.exoplayer.video.VideoRendererEventListener
import com.veltavo.player.capabilities.DecoderCapabilityProvider
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.featureconfig.FeatureConfigProvider
import com.veltavo.player.utils.log.PlayerLogger

@UnstableApi
internal class ExoPlayerRenderersFactory(
    context: Context,
    private val deviceMediaCapabilitiesProvider: DecoderCapabilityProvider,
    private val eventPublisher: PlayerEventListener,
    private val contentMetadata: ContentMetadata
) : DefaultRenderersFactory(context) {

    /**
     * This runs before ExoPlayer asks for any renderers, so the queueing mode is fixed for every
     * renderer this factory builds.
     */
    init {
        if (FeatureConfigProvider.isAsyncQueueEnabled()) {
            forceEnableMediaCodecAsynchronousQueueing()
            PlayerLogger.debug("ExoPlayerAsyncQueueing flag = ON - enabling Asynchronous Queueing in ExoPlayerRenderersFactory")
        } else {
            PlayerLogger.debug("ExoPlayerAsyncQueueing flag = OFF")
        }
    }

    /**
     * super is not called, so extension audio renderers are never added whatever
     * extensionRendererMode says.
     */
    override fun buildAudioRenderers(
        context: Context,
        extensionRendererMode: Int,
        mediaCodecSelector: MediaCodecSelector,
        enableDecoderFallback: Boolean,
        audioSink: AudioSink,
        eventHandler: Handler,
        eventListener: AudioRendererEventListener,
        out: ArrayList<Renderer>,
    ) {
        val audioDecoderFactory = codecAdapterFactory

        VolumeAwareAudioRenderer(
            context,
            audioDecoderFactory,
            mediaCodecSelector,
            enableDecoderFallback,
            eventHandler,
            eventListener,
            audioSink
        ).also {
            out.add(it)
        }
    }

    /**
     * Exactly one text renderer is added, and whether it suppresses exceptions depends on this
     * factory's content metadata.
     */
    override fun buildTextRenderers(
        context: Context,
        output: TextOutput,
        outputLooper: Looper,
        extensionRendererMode: Int,
        out: ArrayList<Renderer>
    ) {
        val renderer =
            TextRendererFactory.createTextRenderer(
                output,
                outputLooper,
                eventPublisher,
                contentMetadata
            )

        // The log records which of the two renderer types TextRendererFactory returned.
        PlayerLogger.debug("Using exception suppressing text renderer: ${renderer is ErrorReportingTextRenderer}")

        out.add(renderer)
    }

    /**
     * Only DolbyVisionVideoRenderer is added; extensionRendererMode is ignored because super is
     * not called.
     */
    override fun buildVideoRenderers(
        context: Context,
        extensionRendererMode: Int,
        mediaCodecSelector: MediaCodecSelector,
        enableDecoderFallback: Boolean,
        eventHandler: Handler,
        eventListener: VideoRendererEventListener,
        allowedVideoJoiningTimeMs: Long,
        out: ArrayList<Renderer>,
    ) {
        val codecAdapterFactory = codecAdapterFactory

        out.add(
            DolbyVisionVideoRenderer(
                context,
                codecAdapterFactory,
                mediaCodecSelector,
                allowedVideoJoiningTimeMs,
                enableDecoderFallback,
                eventHandler,
                eventListener,
                MAX_DROPPED_VIDEO_FRAME_COUNT_TO_NOTIFY,
                deviceMediaCapabilitiesProvider,
            ),
        )
    }
}
