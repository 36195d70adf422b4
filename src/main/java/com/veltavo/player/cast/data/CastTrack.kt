/*
 * Holds a track's language code, display name and role, and compares and hashes by all three
 * fields, so separately built tracks with the same values are interchangeable as map keys or in
 * equality checks. The NONE sentinel and the Role enum give callers fixed values to match against
 * instead of raw strings.
 */
package com.veltavo.player.cast.data

class CastTrack(
    val languageCode: String,
    val languageName: String,
    val role: Role
) {

    /**
     * Each role carries a lowercase string value, one of which contains a space ("ambient sound");
     * equals compares the enum constant itself, not this string.
     */
    enum class Role(val value: String) {
        NONE("none"),
        CLOSED_CAPTION("closedcaptions"),
        SUBTITLE("subtitles"),
        FORCED("forced"),
        SUBTITLE_BURNED("subtitles-burned"),
        SDH("sdh"),
        DESCRIPTIVE_AUDIO("descriptive"),
        PROGRAM("program"),
        ORIGINAL("original"),
        AMBIENT_SOUND("ambient sound")
    }

    companion object {
        /**
         * Sentinel with empty code and name and Role.NONE; any track built with those same values
         * equals it.
         */
        val NONE = CastTrack("", "", Role.NONE)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CastTrack) return false

        if (languageCode != other.languageCode) return false
        if (languageName != other.languageName) return false
        if (role != other.role) return false

        return true
    }

    /**
     * Combines the same three fields that equals checks, in the same order with multiplier 31, so
     * equal tracks always hash equal.
     */
    override fun hashCode(): Int {
        var result = languageCode.hashCode()
        result = 31 * result + languageName.hashCode()
        result = 31 * result + role.hashCode()
        return result
    }

    override fun toString(): String {
        return "CastTrack(languageCode=$languageCode, languageName=$languageName, role=$role)"
    }
}
