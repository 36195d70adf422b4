package com.veltavo.adtech.gemius

import com.veltavo.adtech.common.Dimensions

/**
 * Represents a Gemius hit. Contains two sets of parameters:
 * - Gemius: Gemius standard parameters (sent using this syntax: "paramName=paramValue")
 * - Extras: Gemius extra parameters (sent as a single extras parameter: "paramName=paramValue|paramName=paramValue")
 */
class GemiusHit private constructor(val gemiusParams: Map<String, Any>, val extras: Map<String, Any>) {
    /**
     * "id" is always set first. mutableMapOf keeps insertion order, so it also comes first in the
     * query string.
     */
    open class GemiusHitBuilder(applicationId: String) {
        private val params = mutableMapOf<String, Any>(
            "id" to applicationId
        )
        val extras = mutableMapOf<String, Any>()

        /**
         * The hit is given these same maps rather than copies, so later setter calls also change
         * hits already built.
         */
        fun build() = GemiusHit(params, extras)

        fun setEventType(value: EventType) {
            params["et"] = value.code
        }

        fun setHitSource(value: Int) {
            params["hsrc"] = value
        }

        fun markLsdataNotSupported() {
            // Sets the fixed value "-NOTSUP" on the lsdata parameter.
            params["lsdata"] = "-NOTSUP"
        }

        fun setExid(value: String) {
            params["exid"] = value
        }

        fun setScreen(screenDims: Dimensions) {
            // For example, 1920 by 1080 becomes "1920x1080".
            params["screen"] = "${screenDims.width}x${screenDims.height}"
        }

        fun setLength(value: Int) {
            params["l"] = value
        }
    }
}
