/*
 * Runs three screens under Robolectric against the fake backend from BackendRule, each after
 * starting a session: the app info screen, the my-list page and the log upload screen. Views are
 * read by id or gathered as texts, and services come from the Koin global context.
 * BackendRule.idleUntil waits for asynchronous loads before the test checks the screen or the
 * backend's recorded requests and logs.
 */
package com.veltavo.tve.presentation.activities

import android.widget.Button
import android.widget.TextView
import com.veltavo.dlfgo.R
import com.veltavo.luna.LunaSDK
import com.veltavo.luna.templateengine.PageLoadRequest
import com.veltavo.tve.BackendRule
import com.veltavo.tve.BackendRule.Companion.texts
import logging.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppScreensTest {

    @get:Rule
    val backend = BackendRule()

    @Test
    fun appInfoShowsDeviceSessionIdAndVersion() {
        backend.startSession()
        val activity = Robolectric.buildActivity(AppInfoActivity::class.java).setup().get()
        // Runs the work posted to the main looper, so the texts are filled before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The session exists because startSession ran first; its device id is what the screen must
        // show.
        val deviceId = GlobalContext.get().get<LunaSDK>().session!!.deviceId
        assertEquals(deviceId, activity.findViewById<TextView>(R.id.device_id_text).text.toString())
        // the manifest's version is the one the code carries (forced-update check, cast data)
        assertEquals(com.veltavo.tve.data.model.BuildInformation.VERSION_NAME, activity.findViewById<TextView>(R.id.app_version_text).text.toString())
        assertEquals("1", activity.findViewById<TextView>(R.id.build_number_text).text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.device_model_text).text.isNotBlank())

        // the modal page header closes the screen and reports the click
        val clicks = GlobalContext.get().get<com.veltavo.tve.eventtracker.EventTracker>().clickEvents.test()
        activity.findViewById<Button>(R.id.close_button).performClick()
        assertTrue(activity.isFinishing)
        assertEquals("close", clicks.values().single().clickName)
    }

    @Test
    fun myListShowsTheSessionUsersList() {
        backend.startSession()
        // A plain activity serves only as the context for start, so the test gets the exact intent
        // start builds and then launches MyListActivity with it.
        val context = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        MyListActivity.start(context, PageLoadRequest("/my-list"))
        val intent = shadowOf(context).nextStartedActivity
        val controller = Robolectric.buildActivity(MyListActivity::class.java, intent).setup()
        val activity = controller.get()
        // all ten entries, four a page: the first pages fill no screen, so the next ones are asked unscrolled
        BackendRule.idleUntil { "S2 E1 · Ridge Patrol" in texts(activity.window.decorView) }
        assertTrue(texts(activity.window.decorView).containsAll(listOf("Saved for later", "S1 E4 · The Long Climb", "City Birds", "Restoration Yard")))
        assertTrue(backend.backend.requests.any { it.startsWith("GET /collections/my-list?page=3") })
        assertFalse("Harbour Lights" in texts(activity.window.decorView).joinToString())
        assertTrue(backend.backend.requests.any { it.startsWith("GET /collections/my-list") })
        // recreated (turned, or brought back after the process ended), it works with the loader it shows
        val recreated = controller.recreate().get()
        // After recreation, the fragment in the loader container and the one getPageLoaderFragment
        // returns must be the same instance.
        assertSame(recreated.supportFragmentManager.findFragmentById(R.id.page_loader_container), recreated.getPageLoaderFragment())
    }

    @Test
    fun sendLogRetriesUntilTheLogIsTaken() {
        backend.startSession()
        // Logged before the screen opens, so the uploaded log must contain the formatted line.
        Logger.info("line for the log %d", 42)
        // The first upload fails and the second succeeds, which the two clicks below rely on.
        backend.backend.failLogUploads.set(1)
        val activity = Robolectric.buildActivity(SendLogActivity::class.java).setup().get()
        val retry = activity.findViewById<Button>(R.id.retry_button)

        retry.performClick()
        // The button is enabled again once the failed attempt has finished.
        BackendRule.idleUntil { retry.isEnabled }
        assertEquals("The log was not sent", activity.findViewById<TextView>(R.id.error_title).text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.error_message).text.contains("503"))
        assertFalse(activity.isFinishing)

        retry.performClick()
        // A successful upload finishes the screen, and exactly one log must have reached the
        // backend.
        BackendRule.idleUntil { activity.isFinishing }
        val log = backend.backend.logs.single()
        assertTrue(log.toString().contains("line for the log 42"))
    }
}
