/*
 * Tests the minimum-version check in two ways. End to end, it serves a backend whose tve-config
 * carries a versions section and lets SplashActivity react to it. Directly, it saves configs into
 * a GetConfigUseCase that an AppVersionChecker reads. The second test fixes the rule: versions are
 * compared part by part as numbers, only a strictly greater minimum requires an update, and a
 * malformed or missing minimum never does.
 */
package com.veltavo.tve.provider

import android.widget.TextView
import com.veltavo.dlfgo.R
import com.veltavo.tve.BackendRule
import com.veltavo.tve.LunaSessionStarter
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import com.veltavo.tve.presentation.activities.SplashActivity
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import lunabackend.LunaBackendStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppVersionCheckTest {

    @Test
    fun belowTheConfigsMinimumVersionTheSplashAsksForAnUpdateAndGoesNoFurther() {
        val data = Json.parseToJsonElement(LunaBackendStandIn.DEFAULT_DATA.readText()).jsonObject
        val configs = data.getValue("configs").jsonObject
        val config = configs.getValue("tve-config").jsonObject
        val versions = Json.parseToJsonElement("""{"minimumVersion":"3.57.0","updateMessage":"Update to keep watching"}""")
        // Rebuilds the default data with only configs.tve-config.versions replaced, merging with
        // map plus at each level so that every other key is kept; LunaBackendStandIn serves this
        // temp file.
        val file = java.io.File.createTempFile("backend", ".json").apply {
            deleteOnExit()
            writeText(JsonObject(data + ("configs" to JsonObject(configs + ("tve-config" to JsonObject(config + ("versions" to versions)))))).toString())
        }
        LunaBackendStandIn(file).start().use { backend ->
            val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
            // No BackendRule is used here, so the app is pointed at this backend's URL before the
            // splash starts.
            LunaSessionStarter.preferences(app).edit().putString(LunaSessionStarter.PREF_API_URL, backend.url).commit()
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            val status = splash.findViewById<TextView>(R.id.splash_status)
            BackendRule.idleUntil { status.text.isNotEmpty() }
            assertEquals("Update to keep watching", status.text.toString())
            assertNull(shadowOf(splash).nextStartedActivity)
            assertFalse(splash.isFinishing)
        }
    }

    @Test
    fun onlyAStrictlyHigherWellFormedMinimumRequiresAnUpdate() {
        val config = GetConfigUseCase()
        val checker = AppVersionChecker(getConfigUseCase = config)
        fun requiredFor(minimum: String?): Boolean {
            val versions = if (minimum == null) "{}" else """{"minimumVersion":"$minimum"}"""
            config.saveConfig(Json.parseToJsonElement("""{"versions":$versions}""").jsonObject)
            return checker.isUpdateRequired
        }
        assertTrue(requiredFor("4.0.0"))
        // Worked through, the app's own version is 3.56.0: 3.56.1 is above it and 3.56.0 is equal.
        // 3.9.9 is below it, because 9 < 56 as a number even though it is larger as text.
        assertTrue(requiredFor("3.56.1"))
        assertFalse(requiredFor("3.56.0"))
        assertFalse(requiredFor("3.9.9"))
        assertFalse(requiredFor("3.56"))
        assertFalse(requiredFor("x.1.0"))
        assertFalse(requiredFor(null))
    }
}
