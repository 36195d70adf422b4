// Stand-in for the Cast SDK's MediaTrack (play-services-cast is not served): a track of the media
// on the receiver, with the SDK's type, subtype and role values.
package com.google.android.gms.cast

class MediaTrack private constructor(
    val id: Long,
    val type: Int,
    val subtype: Int,
    val contentType: String?,
    val language: String?,
    val name: String?,
    val roles: List<String>?
) {
    /**
     * Builder accepts any Int as the track type, while the Cast SDK's Builder throws
     * IllegalArgumentException for a track type outside its TYPE constants.
     */
    class Builder(private val id: Long, private val type: Int) {
        private var subtype = SUBTYPE_UNKNOWN
        private var contentType: String? = null
        private var language: String? = null
        private var name: String? = null
        private var roles: List<String>? = null

        fun setSubtype(subtype: Int) = apply { this.subtype = subtype }
        fun setContentType(contentType: String?) = apply { this.contentType = contentType }
        fun setLanguage(language: String?) = apply { this.language = language }
        fun setName(name: String?) = apply { this.name = name }
        fun setRoles(roles: List<String>?) = apply { this.roles = roles }
        fun build() = MediaTrack(id, type, subtype, contentType, language, name, roles)
    }

    companion object {
        const val TYPE_UNKNOWN = 0
        const val TYPE_TEXT = 1
        const val TYPE_AUDIO = 2
        const val TYPE_VIDEO = 3
        const val SUBTYPE_UNKNOWN = -1
        const val SUBTYPE_NONE = 0
        const val SUBTYPE_SUBTITLES = 1
        const val SUBTYPE_CAPTIONS = 2
        const val SUBTYPE_DESCRIPTIONS = 3
        const val ROLE_ALTERNATE = "alternate"
        const val ROLE_CAPTION = "caption"
        const val ROLE_DESCRIPTION = "description"
        const val ROLE_FORCED_SUBTITLE = "forced_subtitle"
        const val ROLE_MAIN = "main"
        const val ROLE_SUBTITLE = "subtitle"
    }
}
