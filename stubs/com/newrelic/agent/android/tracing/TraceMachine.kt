// Stand-in for New Relic's agent (not served): records the traced methods of each activity trace in
// plain form (name, start, end), keeping the finished ones in memory.
package com.newrelic.agent.android.tracing

object TraceMachine {

    private val open = ArrayDeque<Trace>()
    private val finished = mutableListOf<Trace>()

    /** The trace that startTracing began last, null before any. */
    @Volatile
    var activityTrace: String? = null
        private set

    @JvmStatic
    @Synchronized
    fun startTracing(name: String) {
        activityTrace = name
    }

    @JvmStatic
    @Synchronized
    fun enterMethod(trace: Trace?, name: String, attributes: ArrayList<String>?) {
        open.addLast(Trace(name, trace ?: open.lastOrNull()))
    }

    /** Closes the method entered last; without one open, nothing happens. */
    @JvmStatic
    @Synchronized
    fun exitMethod() {
        val trace = open.removeLastOrNull() ?: return
        trace.endMillis = System.currentTimeMillis()
        finished += trace
    }

    @JvmStatic
    @Synchronized
    fun finishedTraces(): List<Trace> = finished.toList()
}
