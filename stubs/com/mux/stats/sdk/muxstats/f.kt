// Stand-in for the Mux Data SDK's player listener (SDK not served; shortened names as the callers
// use them): the player state the SDK reads for each beacon. Unknown values are null or -1.
package com.mux.stats.sdk.muxstats

interface f {
    fun getCurrentPosition(): Long
    /** Player view width and height. */
    fun A(): Int
    fun f(): Int
    /** Source width and height. */
    fun h(): Int?
    fun d(): Int?
    /** Frame rate. */
    fun B(): Float?
    /** Source bitrate. */
    fun n(): Int?
    fun o(): Boolean
    /** Feature flags. */
    fun q(): String?
    /** Source duration. */
    fun r(): Long?
    fun c(): Long?
    fun e(): Long?
    fun s(): Long?
    fun w(): Long?
    fun x(): Long?
    fun z(): Long?
}

/** The host device: what the beacon tells of the device and its network. */
interface HostDevice {
    fun deviceFields(): Map<String, Any>
}
