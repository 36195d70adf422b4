/*
 * Builds picture-in-picture actions straight from RemoteActionFactory and compares their titles.
 * It then feeds RemoteActionReceiver hand-made broadcasts and collects what its callback is given.
 * Only media_control broadcasts carry a control_type that the receiver acts on.
 */
package com.veltavo.tve.provider

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.veltavo.tve.player.model.PIPRemoteActionData
import com.veltavo.tve.player.model.PipControlType
import com.veltavo.tve.player.reducer.PlaybackAction
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The picture-in-picture buttons for each playback state, and what their broadcasts ask the player. */
@RunWith(RobolectricTestRunner::class)
class RemoteActionFactoryTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val factory = RemoteActionFactory()

    /**
     * ad and live default to false, so a bare call stands for on-demand content outside an ad.
     */
    private fun titles(state: PipControlType, ad: Boolean = false, live: Boolean = false) =
        factory.toRemoteActions(PIPRemoteActionData(state, ad, live, context)).map { it.title.toString() }

    @Test
    fun seekButtonsOnlyForOnDemandContentOutsideAdsAndNoneOncePlaybackEnded() {
        assertEquals(listOf("Back 10 seconds", "Pause", "Forward 10 seconds"), titles(PipControlType.Pause))
        assertEquals(listOf("Play"), titles(PipControlType.Play, ad = true))
        assertEquals(listOf("Pause"), titles(PipControlType.Pause, live = true))
        assertEquals(listOf("No action"), titles(PipControlType.Idle))
    }

    @Test
    fun eachButtonsBroadcastBecomesItsPlaybackActionAndThePlaceholderNone() {
        val received = mutableListOf<PlaybackAction>()
        val receiver = RemoteActionReceiver { received += it }
        // Codes 1 to 4 map in order to skip back, skip forward, play and pause; code 11 and the
        // broadcast with another action produce nothing, so exactly four actions arrive.
        listOf(1, 2, 3, 4, 11).forEach { receiver.onReceive(context, Intent("media_control").putExtra("control_type", it)) }
        receiver.onReceive(context, Intent("other").putExtra("control_type", 3))

        assertEquals(listOf(PlaybackAction.SkipBackward, PlaybackAction.SkipForward, PlaybackAction.Play, PlaybackAction.Pause), received)
    }
}
