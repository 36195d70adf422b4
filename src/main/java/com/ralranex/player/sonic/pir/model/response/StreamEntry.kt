package com.ralranex.player.sonic.pir.model.response

/**
 * One stream offered for the content: its URL and type (e.g. "dash"), the CDN and provider that
 * serve it, its protection and its mode.
 */
data class StreamEntry(
    val url: String? = null,
    val type: String? = null,
    val fallback: String? = null,
    val provider: String? = null,
    val cdn: String? = null,
    val protection: ProtectionInfo? = null,
    val modeType: StreamModeType? = null,
)
