// Stand-in for New Relic's agent (not served): one traced method, its name and its start and end.
package com.newrelic.agent.android.tracing

class Trace(val name: String, val parent: Trace?) {
    val startMillis: Long = System.currentTimeMillis()
    var endMillis: Long? = null
        internal set
}
