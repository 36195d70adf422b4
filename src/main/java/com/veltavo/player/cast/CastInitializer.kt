/*
 * Guards the one-time set-up of the cast container: the sender controller variant runs
 * Di.initializeImpl with castModule on its first init call only.
 */
package com.veltavo.player.cast

import android.content.Context
import com.veltavo.player.cast.di.Di
import com.veltavo.player.cast.di.castModule

/**
 * Starts the cast container for a kind of cast client. The sender controller installs the graph
 * backed by the Cast SDK on top of the stub graph; repeated calls keep the instances made first.
 */
sealed class CastInitializer {
    abstract fun init(context: Context)

    object CastSenderControllerInit : CastInitializer() {
        private var initialized = false

        @Synchronized
        override fun init(context: Context) {
            // The flag is read and set under the object's lock, so concurrent first calls install
            // the graph only once.
            if (initialized) return
            Di.initializeImpl(context, castModule)
            initialized = true
        }
    }
}
