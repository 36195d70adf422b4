/*
 * Maps each supported DCR region to a lowercase code; fromCode trims and ignores case, so "SE "
 * gives SWEDEN and "no" gives null.
 */
package com.veltavo.adtech.nielsen.dcr

/**
 * The Nielsen DCR regions the module builds payloads for; [code] is the region code of the config.
 */
enum class NielsenCountry(val code: String) {
    POLAND("pl"),
    SWEDEN("se"),
    DENMARK("dk");

    companion object {
        /** The country of a region code (case ignored), or null for a region Nielsen DCR does not serve here. */
        fun fromCode(code: String): NielsenCountry? = entries.firstOrNull { it.code.equals(code.trim(), ignoreCase = true) }
    }
}
