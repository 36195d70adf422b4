package com.veltavo.luna.templateengine

/** A request for the page at [route]; [parameters] go with it to the backend (a date, a filter). */
data class PageLoadRequest(
    val route: String,
    val parameters: Map<String, String> = emptyMap()
)
