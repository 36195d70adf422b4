// Stand-in for New Relic's agent (not served): tells foreground from background by counting the
// activities that are started and not yet stopped.
package com.newrelic.agent.android.background

class ApplicationStateMonitor private constructor() {

    private var startedActivities = 0

    @Synchronized
    fun activityStarted() {
        startedActivities++
    }

    @Synchronized
    fun activityStopped() {
        if (startedActivities > 0) startedActivities--
    }

    companion object {
        private val instance = ApplicationStateMonitor()

        @JvmStatic
        fun getInstance(): ApplicationStateMonitor = instance
    }
}
