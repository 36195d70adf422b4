// Stand-in for New Relic's agent (not served): the interface its instrumentation adds to traced
// classes, through which it hands them their trace.
package com.newrelic.agent.android.api.v2

import com.newrelic.agent.android.tracing.Trace

interface TraceFieldInterface {
    /**
     * This default body drops the trace, while in the agent the method is abstract.
     */
    fun _nr_setTrace(trace: Trace?) {}
}
