/*
 * TemplateEngine.paginator implements it and drops a request while one for the same component is
 * still running.
 */
package com.veltavo.luna.templateengine.pagination

import com.veltavo.luna.templateengine.LunaComponent

/** Loads the next page of a component's collection. */
interface Paginator {

    enum class RequestType { EdgeReached, UserRequested }

    fun requestPage(lunaComponent: LunaComponent, requestType: RequestType)
}
