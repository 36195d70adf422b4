/*
 * Builds a full player session from the player modules, takes the ExoPlayerWrapper and the event
 * bus from its scope, and lets the wrapper create its view. Resize-mode and video-size events
 * published on the bus then change the resize mode of the view's AspectRatioFrameLayout, which the
 * test reads after each event. A fill request becomes zoom only while the video and the view share
 * an orientation.
 */
package com.veltavo.player.exoplayer

import android.content.Context
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.test.core.app.ApplicationProvider
import com.veltavo.player.R
import com.veltavo.player.cast.CastSenderControllerStub
import com.veltavo.player.common.core.ResizeMode
import com.veltavo.player.common.core.SurfaceType
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.events.VideoChangeEvent
import com.veltavo.player.common.events.VideoResizeModeChangedEvent
import com.veltavo.player.common.models.EmptyPlaybackInfoResolver
import com.veltavo.player.config.PlaybackConfig
import com.veltavo.player.di.PlayerModules
import com.veltavo.player.events.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner

/**
 * The wrapper the player session builds draws the player's views and fits the video to them as
 * the session's events say.
 */
@RunWith(RobolectricTestRunner::class)
class ExoPlayerWrapperTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Lifecycle owner that is already RESUMED, handed to the player module as the session's host.
     */
    private class Host : LifecycleOwner {
        val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override val lifecycle: Lifecycle get() = registry
    }

    @After
    fun stop() = PlayerKoin.stopKoin()

    @Test
    fun `fill is kept only while the video and the view share an orientation`() {
        // Clears any session a previous test left before this one starts.
        PlayerKoin.stopKoin()
        val session = PlayerKoin.initKoin(
            context,
            PlayerModules.createPlayerModule(
                Host(), PlaybackConfig.Builder().build(), EmptyPlaybackInfoResolver(), CastSenderControllerStub(),
                null, null, null
            ),
            PlayerModules.getCoreModule(),
            PlayerModules.getDrmModule(),
            PlayerModules.getCastModule(),
            PlayerModules.getAuxiliaryModule(),
        ).getScope("playerSession")
        // The wrapper and the bus are fetched from the session scope by named qualifier.
        val wrapper = session.get<ExoPlayerWrapper>(named<ExoPlayerWrapper>())
        val bus = session.get<EventBus>(named<EventBus>())

        // A texture-view surface; the returned layout holds the subtitle, shutter and aspect-ratio
        // views looked up below.
        val view = wrapper.createPlayerView(context, SurfaceType.TEXTURE_VIEW)
        assertNotNull(view.findViewById<View>(R.id.player_subtitle_view))
        // Black until the first video size is known
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.player_shutter_view).visibility)
        val frame = view.findViewById<AspectRatioFrameLayout>(R.id.player_aspect_ratio_layout)
        // A 1080x1920 (portrait) view
        view.layout(0, 0, 1080, 1920)

        bus.publish(VideoResizeModeChangedEvent(ResizeMode.RESIZE_TO_FILL))
        // Fill maps to ZOOM while no video size is known yet.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, frame.resizeMode)
        bus.publish(VideoChangeEvent.VideoSizeChangeEvent(1920, 1080, 1f))
        // 1920x1080 is landscape against the portrait view, so fill falls back to FIT.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, frame.resizeMode)
        bus.publish(VideoChangeEvent.VideoSizeChangeEvent(720, 1280, 1f))
        // 720x1280 is portrait like the view, so ZOOM returns.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, frame.resizeMode)

        // Fit is never switched to fill by the video's size
        bus.publish(VideoResizeModeChangedEvent(ResizeMode.RESIZE_TO_FIT))
        bus.publish(VideoChangeEvent.VideoSizeChangeEvent(720, 1280, 1f))
        // The requested FIT holds for a portrait video that would have zoomed under fill.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, frame.resizeMode)
    }
}
