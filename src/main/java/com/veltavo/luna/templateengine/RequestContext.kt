package com.veltavo.luna.templateengine

/** Where a page's content came from: the route and the page's id and title from the backend. */
data class RequestContext(
    val route: String,
    val pageId: String,
    val pageTitle: String
)
