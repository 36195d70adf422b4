/*
 * Site codes as value objects, normalized on creation so comparisons ignore case and surrounding
 * spaces.
 */
package com.veltavo.adtech.common.models

/**
 * The market (site) an app is built for, by its lower-case ISO country code. Modules compare it
 * against the named sites; any other code passes through as it is.
 */
class SiteId private constructor(val value: String) {

    /**
     * Equality is by normalized value, so from(" SE "), trimmed and lower-cased to se, equals SE.
     */
    override fun equals(other: Any?): Boolean = other is SiteId && value == other.value

    override fun hashCode(): Int = value.hashCode()

    override fun toString(): String = value

    /**
     * The markets modules compare against.
     */
    companion object {
        val BR = SiteId("br")
        val CA = SiteId("ca")
        val IT = SiteId("it")
        val PH = SiteId("ph")
        val SE = SiteId("se")

        /** Reads a site code as configured ("SE", " se "...). */
        fun from(value: String): SiteId = SiteId(value.trim().lowercase())
    }
}
