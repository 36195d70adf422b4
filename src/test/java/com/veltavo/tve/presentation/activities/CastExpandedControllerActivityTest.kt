/*
 * Checks the expanded cast controller screen's seek buttons against a cast session started through
 * the Cast framework's shared CastContext. The order matters: the sender controller is created and
 * initialised, a session starts on the shared device, and content loads at 60 s before the screen
 * opens. The screen's buttons then act on that session's remote media client. The finally block
 * ends the session and destroys the controller so nothing carries over to other tests.
 */
package com.veltavo.tve.presentation.activities

import android.app.Application
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.cast.framework.CastContext
import com.veltavo.player.cast.data.SonicCastConnectionMetadata
import com.veltavo.player.castsender.CastSenderController
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.StartPosition
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The expanded controller over a cast session of the Cast framework stand-in. Same sandbox as the
 * other cast tests (see CastSenderControllerTest).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CastExpandedControllerActivityTest {

    @Test
    fun `rewind and forward seek the remote player by 10 s`() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val controller = CastSenderController(SonicCastConnectionMetadata("127.0.0.1", "t", "r", "s", "a"), app)
        controller.init("RECEIVER1", false)
        val sessionManager = CastContext.getSharedInstance(app).sessionManager
        sessionManager.startSession(CastContext.getSharedInstance(app).device)
        try {
            // Content starts at 60,000 ms, the base for the expected positions below.
            controller.load(ContentMetadata("content-1", "Title", "Subtitle", "c", startPosition = StartPosition.Position(60_000)), true)
            val activity = Robolectric.buildActivity(CastExpandedControllerActivity::class.java).setup().get()
            val client = sessionManager.currentCastSession!!.remoteMediaClient

            // The button in slot 2 moves forward 10 s: 60,000 + 10,000 = 70,000 ms.
            activity.getButtonImageViewAt(2).performClick()
            assertEquals(70_000L, client.approximateStreamPosition)
            // The button in slot 1 moves back 10 s, and two clicks give 70,000 − 20,000 = 50,000
            // ms.
            activity.getButtonImageViewAt(1).performClick()
            activity.getButtonImageViewAt(1).performClick()
            assertEquals(50_000L, client.approximateStreamPosition)
            // Not a live stream: the position text stays.
            assertEquals(View.VISIBLE, activity.binding.startText.visibility)
        } finally {
            sessionManager.endCurrentSession(true)
            controller.destroy()
        }
    }
}
