/*
 * Contract for app-wide services: PluginRegistry calls initialize first, then registers
 * lifecycleListener for activity callbacks.
 */
package com.veltavo.tve.plugins.infrastructure

import android.app.Application
import com.veltavo.luna.utils.ActivityLifecycleListener

/** An app-wide service set up with the Application, which then follows every activity. */
interface InfrastructurePlugin {
    fun initialize(application: Application)

    val lifecycleListener: ActivityLifecycleListener
}
