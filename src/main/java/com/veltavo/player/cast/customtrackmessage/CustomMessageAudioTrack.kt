package com.veltavo.player.cast.customtrackmessage

import kotlinx.serialization.Serializable

/**
 * This object represents an audio track in a custom cast message
 */
@Serializable
data class CustomMessageAudioTrack(
    val language: String,
    val label: String? = null,
    val displayName: String? = null,
    val role: String,
    private val title: String? = null,
    private val forcedTextLanguage: String? = null,
)
