/*
 * Preference models; UserPreferencesData implements Caption so its caption type can be read
 * through that interface.
 */
package com.veltavo.luna.data.models

/** The kind of captions a user prefers, as the backend names it. */
interface Caption {
    val type: String?
}

/**
 * Pairs each caption kind with the backend's string; Caption.type holds that string as text, not
 * the enum.
 */
enum class CaptionType(val value: String) {
    SUBTITLES("subtitles"),
    CLOSED_CAPTIONS("closed-captions")
}

/**
 * A user's language choices: audio languages in order of preference, caption languages, whether
 * captions are on and of which kind ([type], a [CaptionType] value).
 */
data class UserPreferencesData(
    val audioLanguage: List<String> = emptyList(),
    val captionsLanguage: List<String> = emptyList(),
    val captionsEnabled: Boolean? = null,
    override val type: String? = null
) : Caption
