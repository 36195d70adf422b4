/*
 * Picks which audio or caption track to load from a list of available tracks. selectTrack routes
 * V1 arguments to a matcher that reads the audio and caption preferences stored through
 * setPreferredTrack. It routes V2 arguments to matchers that use only the preferred track carried
 * in the arguments. Each path falls back in stages, ending with the first available track for
 * audio and with the forced text track, if any, for captions.
 */
package com.veltavo.player.tracks

import com.veltavo.player.tracks.Track.AudioTrack
import com.veltavo.player.tracks.Track.AudioRole.DESCRIPTIVE_AUDIO
import com.veltavo.player.tracks.Track.TextTrack
import com.veltavo.player.tracks.Track.TrackType
import com.veltavo.player.tracks.TrackSelectionStrategy.MatchingArguments
import com.veltavo.player.tracks.TrackSelectionStrategy.MatchingArguments.V1 as MatchingArgumentsV1
import com.veltavo.player.tracks.TrackSelectionStrategy.MatchingArguments.V2 as MatchingArgumentsV2

/**
 * This class provides the logic to auto-select a Track based on specific parameters.
 */
internal class TrackMatcher : TrackSelectionStrategy {

    /**
     * Only the V1 path reads this. It is replaced, or cleared, on each AUDIO call to
     * setPreferredTrack.
     */
    private var selectedAudioTrack: AudioTrack? = null
    private var selectedCaptionTrack: TextTrack? = null

    /**
     * Selects the Track to load based on the [type][Track.TrackType2] of the Track.
     *
     * @param matchingArguments [MatchingArguments] containing the necessary information to select a Track.
     *
     * @return the selected [Track].
     */
    override fun selectTrack(matchingArguments: MatchingArguments): Track? = when (matchingArguments) {
        is MatchingArgumentsV1 -> matchPreferredTrack(matchingArguments)
        is MatchingArgumentsV2 -> matchTrackByType(matchingArguments)
    }

    /**
     * Sets the preferred track for the given type.
     * @param type [Track.TrackType2] of the track.
     * @param track [Track] to be set as preferred.
     */
    override fun setPreferredTrack(type: TrackType, track: Track?) {
        when (type) {
            TrackType.AUDIO -> selectedAudioTrack = track as? AudioTrack
            // The safe casts mean that passing null, or a track of the wrong subtype, clears the
            // stored preference rather than keeping the old one.
            TrackType.CAPTION -> selectedCaptionTrack = track as? TextTrack
            else -> Unit
        }
    }

    /**
     * The V1 path calls first() on availableTracks, so an empty list throws
     * NoSuchElementException.
     */
    private fun matchPreferredTrack(matchingArguments: MatchingArgumentsV1): Track? {
        val preferredAudioMatch = when (matchingArguments.type) {
            // A stored preference matches only a track with the same language and the same
            // closed-caption status.
            TrackType.AUDIO -> selectedAudioTrack?.let { selectedTrack ->
                matchingArguments.availableTracks.firstOrNull {
                    it.language == selectedTrack.language &&
                            it.isClosedCaptionTrack() == selectedTrack.isClosedCaptionTrack()
                }
            }
            TrackType.CAPTION -> selectedCaptionTrack?.let { selectedTrack ->
                matchingArguments.availableTracks.firstOrNull {
                    it.language == selectedTrack.language &&
                            it.isClosedCaptionTrack() == selectedTrack.isClosedCaptionTrack()
                }
            }
            else -> null
        }

        // If no valid audio match exists and no preferences exist, match with first
        val anyLanguageMatch = matchingArguments.preferredLanguages.firstOrNull { language ->
            matchingArguments.availableTracks.any { it.language == language }
        } ?: matchingArguments.availableTracks.first().language

        // Example: the tracks are en, en-CC and de; preferredLanguages is [fr, en];
        // preferAccessibilityTrack is true; nothing is stored. fr is skipped, so the language is
        // en and the closed-caption check picks en-CC. With a null flag, this stage gives null and
        // the plain en track wins.
        return preferredAudioMatch ?: when (matchingArguments.preferAccessibilityTrack) {
            null -> null
            else -> matchingArguments.availableTracks.firstOrNull {
                // anyLanguageMatch is either a preferred language found among the tracks or the
                // first track's language, so the final first() below always has a track to return.
                it.language == anyLanguageMatch &&
                    it.isClosedCaptionTrack() == matchingArguments.preferAccessibilityTrack
            }
        } ?: matchingArguments.availableTracks.first { it.language == anyLanguageMatch }
    }

    private fun matchTrackByType(matchingArguments: MatchingArgumentsV2): Track? =
        when (matchingArguments.type) {
            TrackType.AUDIO -> matchAudioTrack(matchingArguments)
            TrackType.CAPTION -> matchCaptionTrack(matchingArguments)
            else -> null
        }

    private fun matchAudioTrack(matchingArguments: MatchingArgumentsV2): Track? {
        // A null preferredTrack skips straight to the fallback of the first available track.
        val matchedTrack = matchingArguments.preferredTrack?.let { preferredTrack ->
            when (val newMatchOnRole = findEquivalentTrack(preferredTrack, matchingArguments.availableTracks)) {
                null -> {
                    // Only descriptive audio falls back to a language match that ignores role,
                    // trying an exact match before a fuzzy one. Other roles with no equivalent
                    // track fall through to index 0.
                    if (preferredTrack.getRoleEnum() == DESCRIPTIVE_AUDIO) {
                        matchingArguments.availableTracks.find {
                            it.matchesLanguage(preferredTrack.language, useFuzzyMatching = false)
                        } ?: matchingArguments.availableTracks.find {
                            it.matchesLanguage(preferredTrack.language, useFuzzyMatching = true)
                        }
                    } else newMatchOnRole
                }
                else -> newMatchOnRole
            }
        }
        // If no valid audio match exists just select the first available
        return matchedTrack ?: matchingArguments.availableTracks[0]
    }

    private fun matchCaptionTrack(matchingArguments: MatchingArgumentsV2): Track? {
        // Captions always try an exact language match, then a fuzzy one, whatever the role. With
        // no preference, or no match, the result is forcedTextTrack, which may be null.
        val matchedTrack = matchingArguments.preferredTrack?.let { preferredTrack ->
            findEquivalentTrack(preferredTrack, matchingArguments.availableTracks) ?: matchingArguments.availableTracks.find {
                it.matchesLanguage(preferredTrack.language, useFuzzyMatching = false)
            } ?: matchingArguments.availableTracks.find {
                it.matchesLanguage(preferredTrack.language, useFuzzyMatching = true)
            }
        }

        // If no valid caption match exists and no preferences exist, match with a forced caption if it exists
        return matchedTrack ?: matchingArguments.forcedTextTrack
    }

    /**
     * Both passes require the same role. Any track found by the isSameLanguage = false pass takes
     * priority over the isSameLanguage = true pass. Returns null for a null trackToMatch.
     */
    private fun findEquivalentTrack(trackToMatch: Track?, availableTracks: List<Track>) = trackToMatch?.let { currentTrack ->
        availableTracks.firstOrNull {
            it.isSimilarTo(currentTrack, isSameLanguage = false) &&
                it.getRoleEnum() == currentTrack.getRoleEnum()
        } ?: availableTracks.firstOrNull {
            it.isSimilarTo(currentTrack, isSameLanguage = true) &&
                it.getRoleEnum() == currentTrack.getRoleEnum()
        }
    }
}
