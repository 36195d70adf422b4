/*
 * Picks the text renderer for a playback. An error-reporting renderer is used when the remote
 * text-renderer config lists the content's stream type or its id; otherwise Media3's plain
 * TextRenderer is used. The config is read again on every call, so each new renderer reflects the
 * current settings.
 */
package com.veltavo.player.exoplayer

import android.os.Looper
import androidx.annotation.OptIn
import androidx.annotation.VisibleForTesting
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.text.TextOutput
import androidx.media3.exoplayer.text.TextRenderer
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.featureconfig.FeatureConfigProvider

internal object TextRendererFactory {
    @OptIn(UnstableApi::class)
    fun createTextRenderer(
        output: TextOutput,
        outputLooper: Looper,
        eventPublisher: PlayerEventListener,
        contentMetadata: ContentMetadata
    ): Renderer {
        return if (shouldSuppressTextExceptions(contentMetadata)) {
            ErrorReportingTextRenderer(output, outputLooper, eventPublisher = eventPublisher)
        } else {
            TextRenderer(output, outputLooper)
        }
    }

    @VisibleForTesting
    fun shouldSuppressTextExceptions(contentMetadata: ContentMetadata): Boolean {
        val playbackFeatureConfig = FeatureConfigProvider.getTextRendererExceptionConfig()

        // The stream type comes from the initial stream mode only, and the lookup is an exact
        // match against "LIVE" or "VOD".
        val isLiveContentAndMatchingFilter =
            if (contentMetadata.initialStreamMode.isLiveContent) {
                playbackFeatureConfig.suppressForStreamTypes.contains("LIVE")
            } else {
                playbackFeatureConfig.suppressForStreamTypes.contains("VOD")
            }

        val isContentPackageInList = playbackFeatureConfig.suppressForContentIds.contains(contentMetadata.id)
        // Either match is enough. For example, VOD content whose id is listed still suppresses
        // exceptions when the stream types hold only "LIVE".
        return isLiveContentAndMatchingFilter || isContentPackageInList
    }
}
