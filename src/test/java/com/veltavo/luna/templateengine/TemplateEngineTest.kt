/*
 * Starts a session, loads the home page through the LunaSDK template engine, and then exercises
 * its paginator and its collection reload on the home-latest grid. Rx results are awaited by
 * subscribing and polling BackendRule.idleUntil until a value has been stored. Errors are rethrown
 * from the error callback.
 */
package com.veltavo.luna.templateengine

import com.veltavo.luna.LunaSDK
import com.veltavo.luna.templateengine.pagination.Paginator
import com.veltavo.tve.BackendRule
import com.veltavo.tve.LunaSessionStarter
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TemplateEngineTest {

    @get:Rule
    val backend = BackendRule()

    /**
     * A getter, so the container is looked up each time it is used.
     */
    private val koin get() = GlobalContext.get()

    private fun <T : Any> await(single: Single<T>): T {
        var result: T? = null
        // The value is stored from the success callback, and an error is rethrown inside the error
        // callback.
        single.subscribe({ result = it }, { throw it })
        BackendRule.idleUntil { result != null }
        return result!!
    }

    private fun homeGrid(): ComponentTemplate {
        var started = false
        koin.get<LunaSessionStarter>().start().subscribe({ started = true }, { throw it })
        // The page is loaded only after the session start has completed.
        BackendRule.idleUntil { started }
        val page = await(koin.get<LunaSDK>().getTemplateEngine().loadPage(PageLoadRequest("/home")))
        return page.components.first { it.id == "home-latest" }
    }

    @Test
    fun paginatedGridAddsNextPagesUntilTheLast() {
        val grid = homeGrid()
        val paginator = koin.get<LunaSDK>().getTemplateEngine().paginator
        assertEquals(4, grid.boundData.size)
        assertTrue(grid.renderers[0].paginationState.canPaginate)

        paginator.requestPage(grid, Paginator.RequestType.EdgeReached)
        // A page size of 4 gives 4 items at first, and the one further page brings the total to 6.
        // canPaginate then turns false because that page was the last.
        BackendRule.idleUntil { grid.boundData.size == 6 }
        assertEquals(listOf("v1", "v2", "v3", "v4", "v5", "v6"), grid.boundData.map { it.id })
        assertFalse(grid.renderers[0].paginationState.canPaginate)

        val asked = backend.backend.requests.size
        paginator.requestPage(grid, Paginator.RequestType.EdgeReached)
        // Gives a stray request time to arrive before the request count is compared.
        Thread.sleep(200)
        assertEquals("no request past the last page", asked, backend.backend.requests.size)
    }

    @Test
    fun pickedDateReloadsGridWithThatDaysItems() {
        val grid = homeGrid()
        val reloaded = koin.get<LunaSDK>().getTemplateEngine()
        await(reloaded.reloadCollections(listOf(grid), TemplateRequest(mapOf("date" to "2026-12-08"))))
        // That day's answer holds only v2, which replaces the four items that were loaded before.
        assertEquals(listOf("v2"), grid.boundData.map { it.id })
        // The reload asks again from page 1, with the date as a query parameter.
        assertTrue(backend.backend.requests.any { "date=2026-12-08" in it && "page=1" in it })
    }
}
