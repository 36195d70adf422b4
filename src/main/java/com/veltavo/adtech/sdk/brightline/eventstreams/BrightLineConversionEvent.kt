/*
 * Maps a BrightLine conversion onto the BreakEndEvent click shape. Location, content type and
 * click kind are fixed; the ad id is the element and the conversion is the click target. The index
 * is 0, and there is no template, personalization, target text or target URI.
 */
package com.veltavo.adtech.sdk.brightline.eventstreams

import com.veltavo.adtech.eventstreams.schema.BreakEndEvent

/**
 * A viewer's conversion in a BrightLine creative (click to contact), reported to the event streams
 * as an interaction click: the click target is the conversion the SDK gave (e.g.
 * "blConversionEmail"), the element the ad it happened in.
 */
class BrightLineConversionEvent(
    val adId: String,
    val conversion: String,
) : BreakEndEvent {
    override val location: String = "brightline"
    override val contentType: String = "ad"
    override val element: String = adId

    override fun clickTarget(): String = conversion
    override fun clickKind(): String = "click-to-contact"
    override fun clickIndex(): Int = 0
    override fun templateId(): String? = null
    override fun personalized(): Boolean? = null
    override fun targetText(): String? = null
    override fun targetUri(): String? = null
}
