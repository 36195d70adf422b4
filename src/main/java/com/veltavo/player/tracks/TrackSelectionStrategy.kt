/*
 * Defines how one Track is chosen from the available tracks of a type. V1 chooses from preferred
 * languages and an optional accessibility preference. V2 chooses from an explicit preferred track
 * and an optional forced text track.
 */
package com.veltavo.player.tracks

internal interface TrackSelectionStrategy {

    /**
     * May return null when nothing is chosen.
     */
    fun selectTrack(matchingArguments: MatchingArguments): Track?

    sealed interface MatchingArguments {
        val type: Track.TrackType
        val availableTracks: List<Track>

        data class V1(
            override val type: Track.TrackType,
            override val availableTracks: List<Track>,
            val preferredLanguages: List<String>,
            val preferAccessibilityTrack: Boolean?
        ) : MatchingArguments

        data class V2(
            override val type: Track.TrackType,
            override val availableTracks: List<Track>,
            val preferredTrack: Track? = null,
            val forcedTextTrack: Track.TextTrack? = null
        ) : MatchingArguments
    }

    /**
     * Accepts a preference for a single type, or null.
     */
    fun setPreferredTrack(type: Track.TrackType, track: Track?)
}
