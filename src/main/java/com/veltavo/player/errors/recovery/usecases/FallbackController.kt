/*
 * Chooses one recovery step per video codec failure from the video fallback config and the current
 * state of the track and decoder selectors. The caller applies the step, and that change is what
 * moves the next call on to a later step.
 */
package com.veltavo.player.errors.recovery.usecases

import androidx.media3.common.MimeTypes
import com.veltavo.player.exoplayer.PreferredDecoderSelector
import com.veltavo.player.featureconfig.FeatureConfigProvider
import com.veltavo.player.tracks.TrackSelectionController

/**
 * Picks the next fallback for a video codec failure, one step per failure: first a capped
 * resolution (for the codecs the video fallback config names), then other video MIME types, then
 * software decoders. Steps already applied to the track selector or decoder selector are skipped;
 * [FallbackType.NONE] means nothing is left to try.
 */
internal class FallbackController(
    private val trackSelectionController: TrackSelectionController,
    private val decoderSelector: PreferredDecoderSelector,
) {
    enum class FallbackType {
        NONE,
        RESOLUTION_FALLBACK,
        MIME_TYPE_FALLBACK,
        SOFTWARE_DECODER_FALLBACK
    }

    fun fallbackFor(mimeType: String?): FallbackType {
        val config = FeatureConfigProvider.getVideoFallbackConfig()
        return when {
            mimeType == null || !MimeTypes.isVideo(mimeType) -> FallbackType.NONE
            // Example: a codec listed in the config gets RESOLUTION_FALLBACK while no max
            // resolution is set; once a cap is set, the same MIME type falls through to the checks
            // below.
            mimeType in config.videoResolutionFallbackCodecs &&
                trackSelectionController.getMaxVideoResolution() == null -> FallbackType.RESOLUTION_FALLBACK
            // H.264 never gets a MIME type fallback; any other video type gets one while no extra
            // MIME types are set.
            mimeType != MimeTypes.VIDEO_H264 &&
                trackSelectionController.getExtraMimeTypes().isEmpty() -> FallbackType.MIME_TYPE_FALLBACK
            FeatureConfigProvider.isVideoSoftwareDecoderFallbackEnabled() &&
                !decoderSelector.preferSoftwareDecoders -> FallbackType.SOFTWARE_DECODER_FALLBACK
            else -> FallbackType.NONE
        }
    }
}
