/*
 * Each flagged format carries its lowercase request name, which toInteractiveAdTypes joins; an
 * empty list gives null rather than an empty string.
 */
package com.veltavo.adtech.core.models

/**
 * An interactive ad format the app can show, flagged to the ad server in the playback request.
 */
enum class FlaggedItem(val adType: String) {
    BRIGHTLINE("brightline"),
    INNOVID("innovid"),
}

/**
 * The interactive ad types as the playback request lists them (comma-separated), null for none.
 */
fun List<FlaggedItem>.toInteractiveAdTypes(): String? =
    takeIf { it.isNotEmpty() }?.joinToString(",") { it.adType }
