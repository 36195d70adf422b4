package com.veltavo.adtech.common

import com.damnhandy.uri.template.UriTemplate

/**
 * A URL given as an RFC 6570 template by a server (a ping URL); its variables are filled per call.
 */
data class UrlTemplate(val template: String) {
    /** The URL with [values] set; variables without a value (or a null one) drop out. */
    fun expand(values: Map<String, Any?>): String =
        UriTemplate.fromTemplate(template)
            .apply { values.forEach { (name, value) -> if (value != null) set(name, value) } }
            .expand()
}
