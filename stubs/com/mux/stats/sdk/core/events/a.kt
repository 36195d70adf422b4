// Stand-in for the Mux Data core SDK's event base type (SDK not served; its names are shortened in
// the callers): an event with the type name its beacon carries.
package com.mux.stats.sdk.core.events

open class a(val type: String) {
    /** When the event was made, in ms since the epoch. */
    val time: Long = System.currentTimeMillis()
}

/** Stand-in for the SDK's event listener: gets each dispatched event, and flush requests. */
interface EventListener {
    fun handle(event: a)
    fun flush()
}
