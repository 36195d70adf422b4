/*
 * Declares how a ping request becomes one PingUpdate, with a separate entry point for retried
 * requests.
 */
package com.veltavo.adtech.verizon.ping.module

import com.veltavo.adtech.verizon.ping.domain.PingUpdate
import com.veltavo.adtech.verizon.ping.module.PingModule.PingEvent
import io.reactivex.Single

interface PingSender {
    fun sendPing(event: PingEvent.Request): Single<PingUpdate>
    fun sendPingRetry(event: PingEvent.Request): Single<PingUpdate>
}
