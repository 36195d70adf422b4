/*
 * Holds process-wide player state in @Volatile fields, so a value written on one thread is seen by
 * reads on any other. Nothing here resets the fields, so each value stays until it is set again.
 */
package com.veltavo.player.config

/**
 * Process-wide player switches. [isActive] is true while a built player has not been destroyed;
 * the feature flags are set by the SDK while it builds a player (ad tech) or by the app.
 */
object PlayerConfig {
    @Volatile
    var isActive: Boolean = false

    /** Media is prepared only once the player view is ready, instead of as soon as it resolves. */
    @Volatile
    var deferredLoadEnabled: Boolean = false

    /**
     * Gives the same FeatureFlags object on every read, for callers that reach the flags through
     * PlayerConfig.
     */
    val featureFlags: FeatureFlags get() = FeatureFlags

    fun isDeferredLoadEnabled(): Boolean = deferredLoadEnabled

    object FeatureFlags {
        @Volatile
        private var adTechEnabled: Boolean = false

        /**
         * Seeks are requested ahead of the player reaching the seek position (ad-aware seeking): set
         * while the timeline manager runs, and on whenever an ad tech plugin takes seek requests.
         */
        @Volatile
        var isPreemptiveSeekingEnabled: Boolean = false
            get() = field || adTechEnabled

        /** VOD streams get no manifest timeline event, only their duration. */
        @Volatile
        var skipVodTimeline: Boolean = false

        /** True when a player plugin for ad tech was created, so timelines carry ad ranges. */
        fun isEnabled(): Boolean = adTechEnabled

        /**
         * Turning this on also makes isPreemptiveSeekingEnabled read true, whatever its own field
         * holds; turning it off leaves that flag to its field.
         */
        fun setAdTechEnabled(enabled: Boolean) {
            adTechEnabled = enabled
        }

        fun shouldSkipVodTimeline(): Boolean = skipVodTimeline
    }
}
