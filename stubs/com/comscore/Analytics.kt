// Stands in for the comScore analytics entry point (com.comscore, not served): the publisher
// clients added to its configuration and whether it was started are kept, nothing is sent.
package com.comscore

import android.content.Context

object Analytics {
    private val configuration = Configuration()

    @Volatile
    var started: Boolean = false
        private set

    @JvmStatic
    fun getConfiguration(): Configuration = configuration

    @JvmStatic
    fun start(context: Context) {
        started = true
    }

    class Configuration {
        val clients: MutableList<PublisherConfiguration> = java.util.concurrent.CopyOnWriteArrayList()

        fun addClient(client: PublisherConfiguration) {
            clients.add(client)
        }

        /** The comScore SDK's debug logging; kept as a flag. */
        var validationMode: Boolean = false
            private set

        fun enableImplementationValidationMode() {
            validationMode = true
        }
    }
}
