package com.veltavo.tve.adtech.state

import com.veltavo.adtech.sdk.defaultsdk.SessionState as SessionMetadataState
import kotlinx.coroutines.flow.StateFlow

/**
 * The state starts out Uninitialized and becomes a Session on the first dispatched action of any
 * kind.
 */
interface AdStateStore {

    /**
     * Observable stateflow of Ad State, can be used in the View to react to State changes
     */
    val state: StateFlow<SessionMetadataState>

    /**
     * Single entry point for mutating the session state.
     * Applies the update matching the given [SessionAction] to the current session.
     */
    suspend fun dispatch(action: SessionAction)
}
