/*
 * Renders the ticket stub banner from its view model inside a Robolectric activity. The player's
 * overlay callbacks are a dynamic proxy that records each visibility request and answers with the
 * current `allowed` flag. The tests drive the view model's interactor with show and dismiss calls.
 * After each change they pass the view model's `overlayFlow` value to `updateTicketStubBitmap` and
 * then read the image layout's visibility, the image drawable, or the activity started by a click.
 */
package com.veltavo.adtech.sdk.ticketstub

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.veltavo.adtech.sdk.IdResources
import com.veltavo.adtech.sdk.ticketstub.view.TicketStubView
import com.veltavo.adtech.sdk.ticketstub.viewmodel.TicketStubOverlayViewModelImpl
import com.veltavo.player.ui.common.overlay.OverlayVisibilityResult
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The ticket stub banner: shown when the player lets its overlay be visible, with its image and
 * click-through; not shown when the player refuses; hidden when the stub is cleared.
 */
@RunWith(RobolectricTestRunner::class)
class TicketStubViewTest {
    /**
     * Each visibility request as (overlay id, requested visibility), in call order, so a test can
     * check exactly what the view model asked the player.
     */
    private val requests = mutableListOf<Pair<String, Boolean>>()
    private var allowed = true
    /**
     * Only `requestOverlayVisibility` is answered; any other `PlaybackCallbacks` method called on
     * the proxy returns null.
     */
    private val callbacks = Proxy.newProxyInstance(PlaybackCallbacks::class.java.classLoader, arrayOf(PlaybackCallbacks::class.java)) { _, method, args ->
        if (method.name == "requestOverlayVisibility") {
            requests += args[0] as String to args[1] as Boolean
            // `allowed` is read at call time, so setting it before `showOverlay` decides whether
            // the player grants visibility.
            OverlayVisibilityResult.OverlayVisibilityResultWithReason(visible = allowed)
        } else null
    } as PlaybackCallbacks

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The first argument is the id sent with each request, which the first test expects as
     * "ticket-stub".
     */
    private val viewModel = TicketStubOverlayViewModelImpl("ticket-stub", callbacks)
    /**
     * The view is put inside a `FrameLayout` set as the activity's content, and only then bound to
     * the view model.
     */
    private val view = TicketStubView.inflate(activity).also { view ->
        activity.setContentView(FrameLayout(activity).apply { addView(view) })
        view.setViewModel(viewModel)
    }
    private val image = Bitmap.createBitmap(240, 68, Bitmap.Config.ARGB_8888)
    private fun layout() = view.findViewById<View>(IdResources.ticketStubImageLayout)
    private fun imageView() = view.findViewById<ImageView>(IdResources.ticketStubImageView)

    @Test
    fun `an allowed stub shows its image and opens its click-through, clearing it hides the banner`() {
        assertTrue(viewModel.interactor.showOverlay(image, "http://127.0.0.1/offer"))
        assertEquals(listOf("ticket-stub" to true), requests)
        // The flow now holds the shown stub, so rendering it makes the layout visible and gives
        // the image view a drawable.
        updateTicketStubBitmap(viewModel.overlayFlow.value, view)
        assertEquals(View.VISIBLE, layout().visibility)
        assertTrue(imageView().drawable != null)

        imageView().performClick()
        // The click starts an activity rather than navigating in place, and Robolectric's shadow
        // activity records it for `nextStartedActivity` to return.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("http://127.0.0.1/offer", opened.dataString)

        assertTrue(viewModel.interactor.dismissOverlay())
        updateTicketStubBitmap(viewModel.overlayFlow.value, view)
        // After dismissal the flow's value hides the banner as `INVISIBLE`, not `GONE`.
        assertEquals(View.INVISIBLE, layout().visibility)
    }

    @Test
    fun `a stub the player refuses is not shown`() {
        allowed = false
        // A refused request makes `showOverlay` return false and leaves the flow null. Rendering
        // null keeps the layout invisible.
        assertFalse(viewModel.interactor.showOverlay(image, null))
        assertNull(viewModel.overlayFlow.value)
        updateTicketStubBitmap(viewModel.overlayFlow.value, view)
        assertEquals(View.INVISIBLE, layout().visibility)
    }
}
