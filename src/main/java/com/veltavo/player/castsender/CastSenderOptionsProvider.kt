package com.veltavo.player.castsender

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider

/**
 * The cast framework's options provider, named in the app manifest: it casts to the receiver id
 * the sender controller set before the framework started.
 */
class CastSenderOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions =
        CastOptions.Builder()
            .setReceiverApplicationId(receiverId)
            .build()

    companion object {
        @Volatile
        private var receiverId: String? = null

        fun setReceiverId(receiverId: String) {
            this.receiverId = receiverId
        }
    }
}
