package com.veltavo.adtech.common.extensions

/**
 * Gracefully converts an object to a boolean. If it can't be safely converted, it is null.
 */
fun Any?.toBooleanOrNull(): Boolean? {
    return when {
        // A null receiver matches this branch and returns null.
        this is Boolean? -> this
        this is String? -> when (this) {
            "true" -> true
            "false" -> false
            else -> null
        }
        else -> null
    }
}
/**
 * Non-String values and blank strings both yield null.
 */
fun Any?.toNonBlankString(): String? = (this as? String)?.takeIf { it.isNotBlank() }
