/*
 * Names a page to load; TemplateEngine sends the route and the parameters together to the pages
 * endpoint.
 */
package com.veltavo.luna.templateengine

import android.os.Bundle

/** A request for the page at [route]; [parameters] go with it to the backend (a date, a filter). */
data class PageLoadRequest(
    val route: String,
    val parameters: Map<String, String> = emptyMap()
) {
    /** What the screen keeps with the request (a selected tab...); not sent to the backend. */
    private val extras = Bundle()

    /**
     * extras is declared in the class body, so equals, hashCode, toString and copy ignore it; a
     * copy starts with a new empty Bundle.
     */
    fun getExtras(): Bundle = extras
}
