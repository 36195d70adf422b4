/*
 * Optional format field nested in the continue-loading reply, defaulting to null.
 */
package com.veltavo.player.cast.loadandcontinuecast

import kotlinx.serialization.Serializable

@Serializable
internal data class CustomMessageContinueLoading(private val format: String? = null)
