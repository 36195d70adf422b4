/*
 * buildHit seeds a builder with the identifiers and event data, lets the caller's lambda add
 * params, then builds the hit. toQueryString joins the standard params with &.
 */
package com.veltavo.adtech.gemius

internal fun buildHit(
    applicationId: String,
    playbackId: String,
    eventType: EventType,
    eventCategory: String,
    builder: GemiusHitBuilder.() -> Unit
): GemiusHit {
    val paramsBuilder = GemiusHitBuilder(applicationId, playbackId, eventType, eventCategory)
    builder(paramsBuilder)
    return paramsBuilder.build()
}

fun GemiusHit.toQueryString(): String {
    val extrasString = extras.entries.joinToString("|") { "${it.key}=${it.value}" }
    val gemiusParams = gemiusParams.map { "${it.key}=${it.value}" }
    // extras is always appended, even when empty. For example, extras a=1 and b=2 give
    // extras=a=1|b=2.
    return (gemiusParams + "extras=$extrasString").joinToString("&")
}
