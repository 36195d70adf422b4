/*
 * A sealed serializable base whose subclasses are told apart by their serial names when decoding
 * polymorphically.
 */
package com.veltavo.player.cast.customtrackmessage

import kotlinx.serialization.Serializable

@Serializable
internal sealed class CastCustomMessageResponse
