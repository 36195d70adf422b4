// Stands in for the IAB Open Measurement SDK's entry point (OMSDK for Android, not served): the
// SDK is active once activated with a context; each activity update is counted.
package com.iab.omid.library.discovery2

import android.content.Context
import java.util.concurrent.atomic.AtomicInteger

object Omid {
    @Volatile
    private var active = false

    /** How many times the app reported activity (updateLastActivity). */
    val lastActivityUpdates = AtomicInteger()

    @JvmStatic
    fun activate(context: Context) {
        context.applicationContext
        active = true
    }

    @JvmStatic
    fun isActive(): Boolean = active

    @JvmStatic
    fun updateLastActivity() {
        lastActivityUpdates.incrementAndGet()
    }
}
