/*
 * Checks how content grids request their collections again when the date picked through
 * VideoMetaDataStateObserver is cleared. Picking a day first empties the Latest episodes grid.
 * After the date is cleared, each grid's new request is read from the backend's log past the count
 * taken earlier. It must carry the day of that grid's first item, or no date at all.
 */
package com.veltavo.tve.ui.components.factories.contentgrid

import com.veltavo.luna.mobile.presentation.LunaMainActivity
import com.veltavo.tve.BackendRule
import com.veltavo.tve.BackendRule.Companion.texts
import com.veltavo.tve.ui.components.presenters.VideoMetaDataStateObserver
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.time.Instant
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ContentGridFactoryTest {

    @get:Rule
    val backend = BackendRule()

    @Test
    fun clearingThePickedDateAsksEachGridForTheDayOfItsFirstItem() {
        backend.startSession()
        val main = Robolectric.buildActivity(LunaMainActivity::class.java).setup().get()
        BackendRule.idleUntil { "Latest episodes" in texts(main.window.decorView) }
        val dates = GlobalContext.get().get<VideoMetaDataStateObserver>()
        dates.selectDate(Date.from(Instant.parse("2026-11-20T00:00:00Z")))
        BackendRule.idleUntil { "Latest episodes" !in texts(main.window.decorView) }
        // The request count at this point, so that only requests made after the date is cleared
        // are examined.
        val picked = backend.backend.requests.size

        // "latest" has nothing that day, so it asks undated; "picks" holds one item, City Birds of
        // 2026-11-20, and asks for that day.
        dates.selectDate(null)
        BackendRule.idleUntil {
            backend.backend.requests.drop(picked).containsAll(listOf(
                "GET /collections/latest?page=1&pageSize=4", "GET /collections/picks?date=2026-11-20&page=1&pageSize=4"
            ))
        }
    }
}
