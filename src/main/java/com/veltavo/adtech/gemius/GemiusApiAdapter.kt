/*
 * A suspending contract for delivering one Gemius hit from a coroutine.
 */
package com.veltavo.adtech.gemius

interface GemiusApiAdapter {
    suspend fun sendHit(hit: GemiusHit)
}
