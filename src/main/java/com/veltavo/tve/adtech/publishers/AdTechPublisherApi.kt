/*
 * Contract for a source of session updates that starts publishing on start().
 */
package com.veltavo.tve.adtech.publishers

import com.veltavo.tve.adtech.state.SessionAction
import kotlinx.coroutines.flow.Flow

interface AdTechPublisherApi {

    val state: Flow<SessionAction>

    fun start()
}
