/*
 * Decides whether a new overlay, described by its policy, may appear over the visible overlays,
 * which of them must be hidden for it, and which playback APIs it leaves prohibited. evaluate is
 * the main path and builds its prohibition sets with mergeProhibitedApis. collectProhibitedApis
 * gathers prohibitions without checking any policy. The evaluator keeps no state, so each result
 * depends only on its arguments.
 */
package com.veltavo.player.ui.core.overlay

import com.veltavo.player.ui.common.PlaybackApi
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.OverlayPolicy

class OverlayEvaluator {

    fun evaluate(policy: OverlayPolicy, visibleOverlays: Set<Overlay>): OverlayEvaluation {
        var canBeShown: Boolean
        var overlaysToHide: Set<String> = setOf()
        var prohibitedPlaybackApis: Set<PlaybackApi> = setOf()
        // "*" in the allowed overlay IDs allows every overlay.
        val visibleRestrictiveOverlays = visibleOverlays.filterNot {
            it.playbackState.canBeVisibleWith.contains("*")
        }

        // The overlay may show outright if its policy lists "*" or names every restrictive visible
        // overlay; a policy allowing {A} against restrictive {A, B} gives false.
        canBeShown = policy.canBeVisibleWith.contains("*") ||
            policy.canBeVisibleWith.containsAll(visibleRestrictiveOverlays.map { it.id })
        if (canBeShown) {
            prohibitedPlaybackApis = mergeProhibitedApis(
                currentProhibitedPlaybackApis = visibleOverlays.flatMap { it.playbackState.prohibitedPlaybackApis }
                    .toSet(),
                prohibitedPlaybackApisToBeChecked = policy.prohibitedPlaybackApis
            )
        } else {
            // Only overlays that the policy does not name block the new one, and each must rank
            // below it to be marked for hiding. With policy priority 5 and blockers at 3 and 7,
            // the one at 3 is marked and the one at 7 ends the method early.
            visibleRestrictiveOverlays.forEach { overlayToCompare ->
                // Check if overlay can be closed forcefully for the new overlay.
                if (!policy.canBeVisibleWith.contains(overlayToCompare.id)) {
                    // The comparison is strict, so an equal priority also refuses the new overlay.
                    canBeShown = when (policy.priority > overlayToCompare.playbackState.priority) {
                        true -> {
                            overlaysToHide = overlaysToHide.plus(overlayToCompare.id)
                            true
                        }

                        false -> false
                    }
                    if (!canBeShown) {
                        // A refusal reports nothing to hide, dropping any overlays already marked.
                        // Its prohibition set is empty because nothing is merged before this
                        // point.
                        return OverlayEvaluation(
                            canBeShown = false,
                            overlaysToBeHidden = setOf(),
                            prohibitedPlaybackApis = prohibitedPlaybackApis
                        )
                    }
                }
            }
            // Reaching here means every blocker was outranked; prohibitions are recomputed without
            // the overlays that will be hidden. Overlays allowing "*" still count here.
            if (overlaysToHide.isNotEmpty()) {
                val remainingVisibleOverlays = visibleOverlays.filterNot {
                    overlaysToHide.contains(it.id)
                }
                prohibitedPlaybackApis = mergeProhibitedApis(
                    currentProhibitedPlaybackApis = remainingVisibleOverlays
                        .flatMap { it.playbackState.prohibitedPlaybackApis }.toSet(),
                    prohibitedPlaybackApisToBeChecked = policy.prohibitedPlaybackApis
                )
            }
        }
        return OverlayEvaluation(
            canBeShown = canBeShown,
            overlaysToBeHidden = overlaysToHide,
            prohibitedPlaybackApis = prohibitedPlaybackApis
        )
    }

    /**
     * Unions the prohibitions of the given overlays and reports the overlay as showable with
     * nothing to hide.
     */
    fun collectProhibitedApis(visibleOverlays: Set<Overlay>): OverlayEvaluation {
        val prohibitedPlaybackApis = visibleOverlays.flatMap { it.playbackState.prohibitedPlaybackApis }.toSet()
        return OverlayEvaluation(
            canBeShown = true,
            prohibitedPlaybackApis = prohibitedPlaybackApis,
            overlaysToBeHidden = setOf()
        )
    }

    /**
     * The union of both sets: current {SEEK}, checked {PLAY} gives {SEEK, PLAY}; current {},
     * checked {PLAY} gives {PLAY}; checked empty or equal to current gives current.
     */
    fun mergeProhibitedApis(
        currentProhibitedPlaybackApis: Set<PlaybackApi>,
        prohibitedPlaybackApisToBeChecked: Set<PlaybackApi>
    ): Set<PlaybackApi> {
        // A new set is built, so neither argument is changed.
        val mergedProhibitedApis = mutableSetOf<PlaybackApi>()
        mergedProhibitedApis.addAll(currentProhibitedPlaybackApis)
        mergedProhibitedApis.addAll(prohibitedPlaybackApisToBeChecked)
        return mergedProhibitedApis
    }
}
