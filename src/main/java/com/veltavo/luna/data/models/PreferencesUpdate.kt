/*
 * Partial-update model: every field is nullable, so null means leave unchanged, down to each
 * caption setting.
 */
package com.veltavo.luna.data.models

/** A change to a profile's preferences: only the parts given (non-null) change. */
data class PreferencesUpdate(
    val audio: Audio? = null,
    val closedCaptions: Cc? = null
) {
    data class Audio(val preferredLanguage: String? = null)

    data class Cc(val preferredLanguage: String? = null, val kind: String? = null, val enabled: Boolean? = null)
}
