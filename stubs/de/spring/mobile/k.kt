// Stands in for a stream counted by the Kantar streaming sensor (vendor package de.spring.mobile,
// shortened names as the app's code imports them): it reads the player's position when counting
// starts and when k() stops it.
package de.spring.mobile

class k internal constructor(val sensor: c, val adapter: l?, val attributes: Map<String, Any>) {
    /** The player's position in seconds when counting started. */
    val startPosition: Int? = adapter?.getPosition()

    /** The player's position in seconds when counting stopped; null while the stream is counted. */
    @Volatile
    var stopPosition: Int? = null
        private set

    @Volatile
    var stopped: Boolean = false
        private set

    /** Stops counting this stream. */
    fun k() {
        if (!stopped) {
            stopPosition = adapter?.getPosition()
            stopped = true
        }
    }
}
