/*
 * Flow completion handler that calls stop on the helper whenever the flow ends, ignoring the
 * collector and any throwable.
 */
package com.veltavo.adtech.sdk.gemius

import com.veltavo.player.utils.ApplicationInfoHelper
import kotlinx.coroutines.flow.FlowCollector

class FlowErrorCollector(
    private val helper: ApplicationInfoHelper,
) : suspend (FlowCollector<Int>, Throwable?) -> Unit {
    override suspend fun invoke(
        p1: FlowCollector<Int>,
        p2: Throwable?,
    ) {
        helper.stop()
    }
}
