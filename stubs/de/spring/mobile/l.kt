// Stands in for the Kantar streaming sensor's player adapter (vendor package de.spring.mobile,
// shortened names as the app's code imports them): what the sensor reads from the player.
package de.spring.mobile

interface l {
    /** Position in seconds. */
    fun getPosition(): Int

    /** Duration in seconds. */
    fun getDuration(): Int

    fun isCasting(): Boolean

    /** The player view's width. */
    fun b(): Int

    /** The player view's height. */
    fun a(): Int

    /** The player and screen the stream is played on. */
    fun c(): a

    interface a {
        /** Player name. */
        fun f(): String

        /** Player version. */
        fun a(): String

        /** Screen width. */
        fun c(): Int

        /** Screen height. */
        fun b(): Int
    }
}
