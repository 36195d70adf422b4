/*
 * Sets a process-wide feature config resolver with a text-renderer entry, then asks
 * TextRendererFactory for renderers for three pieces of content and checks their types. The JSON
 * lists content ids and stream types. Content that matches either list gets
 * ErrorReportingTextRenderer, and the rest gets a TextRenderer.
 */
package com.veltavo.player.exoplayer

import android.os.Looper
import androidx.media3.exoplayer.text.TextOutput
import androidx.media3.exoplayer.text.TextRenderer
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.common.events.SessionAware
import com.veltavo.player.featureconfig.FeatureConfig
import com.veltavo.player.featureconfig.FeatureConfigKeys
import com.veltavo.player.featureconfig.FeatureConfigProvider
import com.veltavo.player.featureconfig.FeatureConfigResolver
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The remote text-renderer config decides which content gets the renderer that reports subtitle
 * failures instead of stopping playback: a listed stream type or a listed content id is enough.
 */
@RunWith(RobolectricTestRunner::class)
class TextRendererFactoryTest {

    @Test
    fun listedStreamTypeOrContentIdGetsTheErrorReportingRenderer() {
        // The resolver goes into the shared FeatureConfigProvider before any renderer is created;
        // the factory is given no config of its own.
        FeatureConfigProvider.setFeatureConfigResolver(
            FeatureConfigResolver(
                listOf(
                    FeatureConfig(
                        FeatureConfigKeys.TEXT_RENDERER_EXCEPTION,
                        """{"suppress_for_content_ids":["vod-listed"],"suppress_for_stream_types":["LIVE"]}"""
                    )
                ),
                "test-device"
            )
        )
        // A listener that drops every event, since the test only checks renderer types.
        val listener = object : PlayerEventListener {
            override fun onEvent(event: SessionAware) = Unit
        }
        // Builds a renderer for content with the given id and initial stream mode, with a no-op
        // output on the main looper.
        fun rendererFor(id: String, mode: StreamMode) = TextRendererFactory.createTextRenderer(
            TextOutput { }, Looper.getMainLooper(), listener,
            ContentMetadata(id = id, title = "t", subtitle = "s", collectionId = "c", initialStreamMode = mode)
        )

        // Neither this id nor VOD is listed.
        assertTrue(rendererFor("vod-other", StreamMode.Vod) is TextRenderer)
        // The listed id alone is enough, even though VOD is not a listed stream type.
        assertTrue(rendererFor("vod-listed", StreamMode.Vod) is ErrorReportingTextRenderer)
        // Channel mode counts as the listed LIVE stream type, so an unlisted id still gets the
        // error-reporting renderer.
        assertTrue(rendererFor("live-other", StreamMode.Channel) is ErrorReportingTextRenderer)
    }
}
