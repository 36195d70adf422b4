/*
 * Checks how LunaSessionStarter sets up a session against the local backend. The first test checks
 * that the config is fetched and kept, and that its pagination and async-collection settings reach
 * the TemplateEngine. The second saves a config without those features, reapplies it, and checks
 * that both are off. The third runs SplashActivity against a backend with no configs and checks
 * that the start stops on the splash with the cause shown. BackendRule supplies the backend and
 * the looper polling; Koin supplies the app's singletons after the session starts.
 */
package com.veltavo.tve

import com.veltavo.luna.LunaSDK
import com.veltavo.luna.templateengine.PageLoadRequest
import com.veltavo.luna.templateengine.TemplateEngine
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import android.widget.TextView
import com.veltavo.dlfgo.R
import com.veltavo.tve.presentation.activities.SplashActivity
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import lunabackend.LunaBackendStandIn
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LunaSessionStarterTest {

    /**
     * A new backend starts before each test and is closed after it.
     */
    @get:Rule
    val backend = BackendRule()

    /**
     * A getter, so each use looks up whatever Koin context is current rather than one captured at
     * construction.
     */
    private val koin get() = GlobalContext.get()

    @Test
    fun sessionStartKeepsTheBackendsConfigAndAppliesItsPaginationAndAsyncCollections() {
        backend.startSession()
        val config = koin.get<GetConfigUseCase>()
        // toString of a JSON string keeps its quotes, so they are trimmed before comparing.
        assertEquals("tve-config", config.getConfig()!!["name"].toString().trim('"'))
        assertTrue(backend.backend.requests.any { it.startsWith("GET /configs/tve-config") })
        val engine = koin.get<LunaSDK>().getTemplateEngine()
        // The expected values are whatever the backend's config carries; the engine holds them
        // only after the session start applied them.
        assertEquals(TemplateEngine.PaginationConfig(4, 1), engine.paginationConfig)

        // My List is an async collection: its page comes without it, the list follows.
        var page: TemplateEngine.Page? = null
        // -1 marks that the page has not arrived, so the later check tells an empty list apart
        // from no callback.
        var itemsOnArrival = -1
        engine.loadPage(PageLoadRequest("/my-list")).subscribe({
            page = it
            // Counted inside the callback, so it records the component's size at the moment the
            // page arrives, before any later fill.
            itemsOnArrival = it.components.single().boundData.size
        }, { throw it })
        BackendRule.idleUntil { page != null }
        // An async collection arrives empty with its page.
        assertEquals(0, itemsOnArrival)
        val grid = page!!.components.single()
        // The same component object fills in later, once its collection request returns.
        BackendRule.idleUntil { grid.boundData.isNotEmpty() }
        assertTrue(backend.backend.requests.any { it.startsWith("GET /collections/my-list") })
    }

    @Test
    fun aConfigWithoutPaginationOrWithAsyncCollectionsOffTurnsBothOff() {
        backend.startSession()
        val config = koin.get<GetConfigUseCase>()
        // Pagination is left out and asyncCollections is disabled even though it lists a
        // collection, so both settings must end up off.
        config.saveConfig(
            Json.parseToJsonElement("""{"features":{"asyncCollections":{"enabled":false,"payload":{"collectionIds":["latest"]}}}}""").jsonObject
        )
        // Saving the config alone changes nothing in the engine; applyPaginationConfig reads the
        // saved config again.
        koin.get<LunaSessionStarter>().applyPaginationConfig()
        val engine = koin.get<LunaSDK>().getTemplateEngine()
        assertNull(engine.paginationConfig)

        var page: TemplateEngine.Page? = null
        engine.loadPage(PageLoadRequest("/home")).subscribe({ page = it }, { throw it })
        BackendRule.idleUntil { page != null }
        // Loaded with the page, whole: pagination off asks for no page size.
        assertEquals(6, page!!.components.single { it.id == "home-latest" }.boundData.size)
    }

    @Test
    fun aConfigTheBackendCannotGiveStopsTheStartOnTheSplashWithItsCause() {
        val data = Json.parseToJsonElement(LunaBackendStandIn.DEFAULT_DATA.readText()).jsonObject
        val file = java.io.File.createTempFile("backend", ".json").apply {
            deleteOnExit()
            // The backend's default data minus its "configs" key, so the config request cannot
            // succeed.
            writeText(JsonObject(data - "configs").toString())
        }
        // use closes this second backend even when an assertion fails.
        LunaBackendStandIn(file).start().use { noConfigs ->
            val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
            // The app's URL setting is pointed at the backend without configs before the splash is
            // built.
            LunaSessionStarter.preferences(app).edit().putString(LunaSessionStarter.PREF_API_URL, noConfigs.url).commit()
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            val status = splash.findViewById<TextView>(R.id.splash_status)
            // An empty status means the start is still running; any text means it has ended.
            BackendRule.idleUntil { status.text.isNotEmpty() }
            assertTrue(status.text.toString(), status.text.startsWith("Could not start: The app's config could not be loaded"))
            // No next activity was started, so the app stayed on the splash.
            assertNull(shadowOf(splash).nextStartedActivity)
            // A failed start leaves no config saved.
            assertNull(koin.get<GetConfigUseCase>().getConfig())
        }
    }
}
