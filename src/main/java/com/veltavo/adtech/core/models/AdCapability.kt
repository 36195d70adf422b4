/*
 * Lists the ad-tech capabilities; fromName maps loosely written feature names to them.
 */
package com.veltavo.adtech.core.models

/**
 * An ad-tech capability that a stream's session config can switch off by feature name.
 */
enum class AdCapability {
    BRIGHTLINE,
    GEMIUS,
    GOOGLE_PAL,
    IAB_OM,
    KANTAR,
    NIELSEN_DCR;

    companion object {
        /**
         * The capability a feature name stands for (case and '-' or '_' ignored), or null for a
         * name that is no ad-tech capability.
         */
        fun fromName(name: String): AdCapability? {
            // For " nielsen-dcr " the key becomes NIELSEN_DCR and matches, while a blank name
            // gives an empty key and null.
            val key = name.trim().replace('-', '_').uppercase()
            return entries.firstOrNull { it.name == key }
        }
    }
}
