/*
 * Builds the cast framework's options from a receiver id stored in the companion object.
 * setReceiverId must run before the framework first asks for options, because getCastOptions reads
 * the field at that moment.
 */
package com.veltavo.player.castsender

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions

/**
 * The cast framework's options provider, named in the app manifest: it casts to the receiver id
 * the sender controller set before the framework started; the framework opens the app's expanded
 * controls named in its media options.
 */
class CastSenderOptionsProvider : OptionsProvider {
    /**
     * Reads receiverId anew on each call.
     */
    override fun getCastOptions(context: Context): CastOptions =
        CastOptions.Builder()
            .setReceiverApplicationId(receiverId)
            .setCastMediaOptions(
                CastMediaOptions.Builder()
                    .setExpandedControllerActivityClassName(EXPANDED_CONTROLLER_ACTIVITY)
                    .build()
            )
            .build()

    companion object {
        private const val EXPANDED_CONTROLLER_ACTIVITY =
            "com.veltavo.tve.presentation.activities.CastExpandedControllerActivity"

        // Volatile, so a value written on one thread is visible when the framework reads it on
        // another.
        @Volatile
        private var receiverId: String? = null

        fun setReceiverId(receiverId: String) {
            this.receiverId = receiverId
        }
    }
}
