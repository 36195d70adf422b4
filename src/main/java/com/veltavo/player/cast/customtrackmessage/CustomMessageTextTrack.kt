/*
 * Serializable text track used in cast custom messages; only language and role lack defaults and
 * must be supplied.
 */
package com.veltavo.player.cast.customtrackmessage

import kotlinx.serialization.Serializable

@Serializable
internal data class CustomMessageTextTrack(
    val language: String,
    val label: String? = null,
    val displayName: String? = null,
    val role: String,
    private val format: String? = null
)
