/*
 * Holds only the URL to call; making the call is left to whatever holds it.
 */
package com.veltavo.adtech.core.models

/**
 * A tracking beacon of an overlay ad (a pause ad, a ticket stub): the URL it calls.
 */
interface Beacon {
    val url: String
}
