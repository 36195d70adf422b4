/*
 * Builds the player as the app does, with the controls overlay and the track selection overlay, on
 * a DASH stream from DashTestMedia's tracks manifest. It then opens the track lists from the
 * controls' tracks button and picks an audio track and a subtitle track. Views are found by
 * walking the container's hierarchy, and list rows are found by their text in the latest
 * Robolectric popup window. Between steps the test waits on published player events and view
 * states, and it saves a PNG of the open popup under target/screens.
 */
package com.veltavo.player.overlay.trackselection

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.veltavo.player.BuiltPlayer
import com.veltavo.player.DashTestMedia
import com.veltavo.player.common.events.AvailableAudioTracksChangeEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.SelectedAudioTrackChangeEvent
import com.veltavo.player.common.events.SelectedTextTrackChangeEvent
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.overlay.trackselection.ui.TrackSelectionView
import com.veltavo.player.ui.overlay.playercontrols.PlayerControlsOverlayConfig
import com.veltavo.player.ui.overlay.playercontrols.PlayerControlsOverlayFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The track selection overlay, opened from the player controls of a player built as the app
 * builds it, on a DASH stream with English and French audio and German subtitles (rows show the tracks' own labels).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp")
class TrackSelectionOverlayTest {

    /**
     * Serves the tracks manifest with a PT60S duration; it is shut down in tearDown.
     */
    private val media = DashTestMedia.serve(DashTestMedia.tracksManifest("PT60S"))
    private val player = BuiltPlayer {
        StreamInfo(media.url("/vod/tracks.mpd").toString(), StreamMode.Vod, MediaRepresentationType.DASH)
    }

    @After
    fun tearDown() {
        player.close()
        media.shutdown()
    }

    /**
     * Depth-first, checking a parent before its children, and returns the first view that passes
     * test, or null.
     */
    private fun find(view: View, test: (View) -> Boolean): View? = when {
        test(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), test) }
        else -> null
    }

    /**
     * Matches a TextView by its whole text, so a row label must equal the track's label exactly.
     */
    private fun row(popup: View, label: String) = find(popup) { it is TextView && it.text.toString() == label }

    @Test
    fun `the controls open the lists of audio and subtitle tracks, and picking one switches to it`() {
        DashTestMedia.addAacDecoder()
        val controlsConfig = PlayerControlsOverlayConfig(autoHideOverlayTimeoutMs = 60_000, backButtonClickListener = {})
        player.build(
            overlays = listOf(
                PlayerControlsOverlayFactory(player.container, controlsConfig),
                TrackSelectionOverlayFactory(player.activity, null)
            )
        )
        player.load()
        // A lambda, so the button is looked up afresh at each call. In the wait below it comes
        // last in the && chain and is only called once the track and stop events have arrived.
        val tracksButton = { find(player.container) { it.id == com.veltavo.player.ui.overlay.playercontrols.R.id.button_player_controls_track_controls }!! }
        player.idleUntil {
            // Two audio tracks, the stopped event and a visible tracks button must all hold before
            // the overlay is looked up.
            player.eventsOf<AvailableAudioTracksChangeEvent>().any { it.availableAudioTracks.size == 2 } &&
                player.eventsOf<PlayerEvent.PlayerStoppedEvent>().isNotEmpty() && tracksButton().visibility == View.VISIBLE
        }
        val overlay = find(player.container) { it is TrackSelectionView }!!
        // The overlay is hidden until the tracks button is clicked.
        assertEquals(View.GONE, overlay.visibility)

        tracksButton().performClick()
        player.idleUntil { overlay.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, overlay.visibility)
        // The track lists open in a PopupWindow, which Robolectric's application shadow reports as
        // its latest.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!
        val content = popup.contentView
        player.idleUntil { row(content, "Français") != null && row(content, "Deutsch") != null }
        // Filtering the expected labels by presence keeps their order. This therefore checks that
        // all four rows exist, not the order they are shown in.
        assertEquals(listOf("English", "Français", "Off", "Deutsch"), listOf("English", "Français", "Off", "Deutsch").filter { row(content, it) != null })

        // Bitmap.createBitmap rejects a zero width or height, so each is raised to at least 1 in
        // case the popup has not been laid out.
        val bitmap = Bitmap.createBitmap(content.width.coerceAtLeast(1), content.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        content.draw(Canvas(bitmap))
        File("target/screens").apply { mkdirs() }.resolve("track-selection.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        row(content, "Français")!!.performClick()
        // Waits until the newest audio selection event reports French.
        player.idleUntil { player.eventsOf<SelectedAudioTrackChangeEvent>().lastOrNull()?.selectedAudioTrack?.language == "fr" }
        assertEquals("fr", player.eventsOf<SelectedAudioTrackChangeEvent>().last().selectedAudioTrack?.language)

        // Deutsch is a subtitle row, so picking it changes the selected text track and leaves
        // audio alone.
        row(content, "Deutsch")!!.performClick()
        player.idleUntil { player.eventsOf<SelectedTextTrackChangeEvent>().lastOrNull()?.selectedTextTrack?.language == "de" }
        assertEquals("de", player.eventsOf<SelectedTextTrackChangeEvent>().last().selectedTextTrack?.language)
    }
}
