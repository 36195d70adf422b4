package com.veltavo.adtech.sdk.brightline.eventstreams

import com.veltavo.adtech.eventstreams.schema.ErrorEvent

/**
 * Every BrightLine failure shares this category, type and code; only the message differs.
 */
class BrightLineErrorEvent(override val message: String) : ErrorEvent {

    override val category: ErrorEvent.Category = ErrorEvent.Category.INTERNAL
    override val type: String = "adtech-brightline"
    override val code: String = "1050"
    override val severity: ErrorEvent.Severity = ErrorEvent.Severity.ERROR
    override var name: String? = null
}
