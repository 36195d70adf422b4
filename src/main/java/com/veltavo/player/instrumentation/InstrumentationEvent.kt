package com.veltavo.player.instrumentation

/**
 * @suppress This interface is not intended to be used by public consumers
 */
interface InstrumentationEvent {
    /**
     * @suppress This interface is not intended to be used by public consumers
     */
    fun startFlow(
        component: String,
        flowName: String,
        flowIdentifier: String? = null
    ): String = startFlowWithParents(
        component = component,
        flowName = flowName,
        possibleParents = emptyList(),
        flowIdentifier = flowIdentifier,
    )

    /**
     * @suppress This interface is not intended to be used by public consumers
     */
    fun startFlow(
        component: String,
        flowName: String,
        possibleParent: String,
        flowIdentifier: String? = null
    ): String = startFlowWithParents(
        component = component,
        flowName = flowName,
        possibleParents = listOf(possibleParent),
        flowIdentifier = flowIdentifier,
    )

    /**
     * @suppress This interface is not intended to be used by public consumers
     */
    fun startFlowWithParents(
        component: String,
        flowName: String,
        possibleParents: List<String>,
        flowIdentifier: String?
    ): String

    /**
     * @suppress This interface is not intended to be used by public consumers
     */
    fun failFlow(
        flowName: String,
        failureCause: Throwable,
        isRecoverable: Boolean,
        flowIdentifier: String? = null
    )

    /**
     * @suppress This interface is not intended to be used by public consumers
     */
    fun completeFlow(
        flowName: String,
        flowIdentifier: String? = null
    )

    /**
     * @suppress This interface is not intended to be used by public consumers
     */
    fun cancelFlow(
        flowName: String,
        cancellationReason: String,
        isRecoverable: Boolean,
        flowIdentifier: String? = null
    )
}
