/*
 * Maps every connection state to 0, turning state changes into plain restart ticks.
 */
package com.veltavo.adtech.common.network

import io.reactivex.functions.Function

internal object ZeroDelayProvider : Function<NetworkConnectionState, Long> {

    override fun apply(networkConnectionState: NetworkConnectionState): Long = 0

}
