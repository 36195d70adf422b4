// Stands in for the Google TV ads library's signal source (not served; the shortened name its
// callers use): a nonce request on an Android TV device carries it.
package com.google.android.tv.ads

@Suppress("ClassName")
class g {
    /** The device kind these signals describe. */
    val deviceKind: String
        get() = "tv"

    override fun toString(): String = deviceKind
}
