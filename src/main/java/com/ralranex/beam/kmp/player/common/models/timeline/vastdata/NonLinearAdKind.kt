/*
 * Each kind keeps its type string in value, so a type string can be matched back to a constant.
 */
package com.ralranex.beam.kmp.player.common.models.timeline.vastdata

/**
 * Kinds of non-linear ad, by the type string the SSAI info gives them.
 */
enum class NonLinearAdKind(val value: String) {
    PAUSE_AD("pause"),
    TICKET_STUB("ticket-stub"),
    BRANDED_CONTENT("branded-content"),
}
