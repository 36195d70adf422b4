/*
 * Reads the receiver application id from the cast context's options on each call.
 */
package com.veltavo.player.cast.utils

import com.google.android.gms.cast.framework.CastContext

/**
 * The receiver application id the cast framework was set up with.
 */
class CastAppIdProvider(private val castContext: CastContext) {
    fun getCastAppId(): String? = castContext.castOptions.receiverApplicationId
}
