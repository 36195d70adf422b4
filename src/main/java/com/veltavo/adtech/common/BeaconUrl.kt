/*
 * Wraps a beacon URL; toString gives back the plain string.
 */
package com.veltavo.adtech.common

/**
 * The URL of a tracking beacon, called with a plain GET.
 */
data class BeaconUrl(val value: String) {
    override fun toString(): String = value
}
