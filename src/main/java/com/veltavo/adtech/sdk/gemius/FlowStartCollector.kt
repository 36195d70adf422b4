/*
 * Flow start handler that calls start on the helper before collection begins, without emitting
 * anything into the collector.
 */
package com.veltavo.adtech.sdk.gemius

import com.veltavo.player.utils.ApplicationInfoHelper
import kotlinx.coroutines.flow.FlowCollector

class FlowStartCollector(
    private val helper: ApplicationInfoHelper,
) : suspend (FlowCollector<Int>) -> Unit {
    override suspend fun invoke(p1: FlowCollector<Int>) {
        helper.start()
    }
}
