/*
 * Three placements; a break's type takes part in AdBreak equality and hashing.
 */
package com.ralranex.beam.kmp.player.common.models.timeline

/**
 * Where an ad break sits in the content: before it, inside it or after it.
 */
enum class AdBreakType {
    PREROLL,
    MIDROLL,
    POSTROLL,
}
