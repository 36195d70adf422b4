/*
 * Keeps infrastructure plugins in constructor order and starts them with the Application.
 */
package com.veltavo.tve.plugins.infrastructure

import android.app.Application

/** The app's infrastructure plugins, set up together when the Application starts. */
class PluginRegistry(vararg plugins: InfrastructurePlugin) {

    val plugins: List<InfrastructurePlugin> = plugins.toList()

    /** Sets each plugin up and lets it follow the activities from then on. */
    fun initialize(application: Application) {
        plugins.forEach { plugin ->
            plugin.initialize(application)
            // Registered after initialize, so the listener only sees activity callbacks once its
            // plugin is set up.
            application.registerActivityLifecycleCallbacks(plugin.lifecycleListener)
        }
    }
}
