/*
 * A nested DRM model in which every field is nullable: a stream's protection holds one entry per
 * key system, each with its certificate and license URLs.
 */
package com.ralranex.player.sonic.pir.model.response

/**
 * DRM protection of a stream: whether it is on, the token to present, and the key systems offered.
 */
data class ProtectionInfo(
    val enabled: Boolean? = null,
    val token: String? = null,
    val systems: ProtectionSystems? = null,
) {
    /**
     * Only Widevine and ClearKey have slots, and either may be null.
     */
    data class ProtectionSystems(
        val widevine: KeySystemInfo? = null,
        val clearKey: KeySystemInfo? = null,
    )

    data class KeySystemInfo(
        val certificateUrl: String? = null,
        val licenseUrl: String? = null,
    )
}
