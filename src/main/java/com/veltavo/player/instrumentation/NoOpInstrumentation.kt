/*
 * Implements the instrumentation interface with methods that do nothing, letting callers start and
 * end flows without anything being recorded.
 */
package com.veltavo.player.instrumentation

/**
 * @suppress This class is not intended to be used by public consumers
 */
class NoOpInstrumentation : InstrumentationEvent {
    /**
     * Returns an empty flow identifier rather than null, so callers that expect a String still get
     * one.
     */
    override fun startFlowWithParents(
        component: String,
        flowName: String,
        possibleParents: List<String>,
        flowIdentifier: String?
    ): String = ""

    override fun failFlow(flowName: String, failureCause: Throwable, isRecoverable: Boolean, flowIdentifier: String?) {
    }

    override fun completeFlow(flowName: String, flowIdentifier: String?) {
    }

    override fun cancelFlow(flowName: String, cancellationReason: String, isRecoverable: Boolean, flowIdentifier: String?) {
    }
}
