package com.veltavo.player.common.models.timeline.vastdata

/**
 * Container for metadata relating to ad breaks.
 */
data class AdBreakData(
    val id: String,
    val type: AdBreakType,
    val position: String,
    val beacons: BeaconEvents
) {
    /**
     * Beacon event structure.
     *
     * @param impression List of impression beacon URLs.
     * @param complete List of complete beacon URLs.
     */
    data class BeaconEvents(
        val impression: List<String>,
        val complete: List<String>
    )

    /**
     * Individual position types.
     */
    enum class AdBreakType(val position: String) {
        /**
         * Each entry carries its lower-case name as a string in position, so the string form does
         * not depend on the enum constant name.
         */
        PREROLL("preroll"),
        MIDROLL("midroll"),
        POSTROLL("postroll"),

        /**
         * Position that is none of the above.
         */
        UNKNOWN("unknown")
    }
}
