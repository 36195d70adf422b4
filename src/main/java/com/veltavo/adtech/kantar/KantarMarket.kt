/*
 * Maps each supported market to a lowercase name; fromValue trims and ignores case, so " UK "
 * gives UNITED_KINGDOM and "se" gives null.
 */
package com.veltavo.adtech.kantar

/**
 * The Kantar market a stream is counted in; [value] is the market name the Kantar sensor takes.
 */
enum class KantarMarket(val value: String) {
    DENMARK("dk"),
    UNITED_KINGDOM("uk"),
    NORWAY("no"),
    FINLAND("fi");

    companion object {
        /** The market of a configured name (case ignored), or null for a market Kantar is not set up for. */
        fun fromValue(value: String): KantarMarket? = entries.firstOrNull { it.value.equals(value.trim(), ignoreCase = true) }
    }
}
