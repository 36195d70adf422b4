/*
 * Holds the ad session metadata in a state flow and changes it only through dispatch, which turns
 * each SessionAction into a change to one field. Each dispatch runs under a mutex on the default
 * dispatcher: it reads the current value, builds a new one through the matching with-helper, and
 * publishes it. The store starts Uninitialized, the first action of any kind moves it to a
 * Session, and no action leads back.
 */
package com.veltavo.tve.adtech.state

import com.veltavo.adtech.sdk.defaultsdk.SessionState as SessionMetadataState
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal class DefaultAdStateStore : AdStateStore {

    /**
     * Generated once per store and used as the session id when an action other than
     * SessionIdUpdate arrives first; later SessionIdUpdate actions replace the id in the state but
     * never change this field.
     */
    private val sessionId: String = generateUuid()

    private val stateFlow: MutableStateFlow<SessionMetadataState> =
        MutableStateFlow(SessionMetadataState.Uninitialized)

    override val state: MutableStateFlow<SessionMetadataState>
        get() = stateFlow

    /**
     * The with-helpers read state.value directly, so they give correct results only while this
     * lock is held, as it is inside dispatch.
     */
    private val dispatchLock = Mutex()

    /**
     * The read-modify-write runs under a lock, so concurrent dispatches (several publishers) apply
     * one after the other and no update is lost.
     */
    override suspend fun dispatch(action: SessionAction) {
        // Mutex is not reentrant, so code run inside this block that called dispatch again would
        // suspend forever.
        withContext(Dispatchers.Default) { dispatchLock.withLock {
            // The when covers every subclass of the sealed SessionAction, so a new action subclass
            // fails to compile until it gets a branch here.
            val newState = when (action) {
                is SessionAction.AdvertisingIdUpdate -> withAdvertisingId(action.advertisingId)
                is SessionAction.CollectionIdUpdate -> withCollectionId(action.collectionId)
                is SessionAction.IsLoggedInUpdate -> withIsLoggedIn(action.isLoggedIn)
                is SessionAction.LimitAdTrackingUpdate -> withLimitAdTracking(
                    action.limitAdTracking
                )
                is SessionAction.OneTrustMetadataUpdate -> withOneTrustMetadata(
                    action.oneTrustMetadata
                )
                is SessionAction.SessionIdUpdate -> withSessionId(
                    action.sessionId ?: generateUuid()
                )
                is SessionAction.UserOptOutUpdate -> withUserOptOut(action.userOptOut)
                is SessionAction.UserUpdate -> withUser(action.userUpdate)
            }
            // Written before the lock is released, so the next queued dispatch reads this value.
            state.value = newState
            newState
        } }
    }

    /**
     * Each with-helper works the same way: on a Session it copies it, changing one field and
     * keeping the rest; on Uninitialized it builds a Session with the store's sessionId and only
     * that field set. A null argument is stored as null, so AdvertisingIdUpdate(null) on
     * Uninitialized still yields a Session.
     */
    private fun withAdvertisingId(advertisingId: String?): SessionMetadataState {
        return when (val currentState = state.value) {
            is SessionMetadataState.Session -> {
                currentState.copy(advertisingId = advertisingId)
            }
            is SessionMetadataState.Uninitialized -> {
                SessionMetadataState.Session(sessionId = sessionId, advertisingId = advertisingId)
            }
        }
    }

    private fun withCollectionId(collectionId: String?): SessionMetadataState {
        return when (val currentState = state.value) {
            is SessionMetadataState.Session -> {
                currentState.copy(collectionId = collectionId)
            }
            is SessionMetadataState.Uninitialized -> {
                SessionMetadataState.Session(sessionId = sessionId, collectionId = collectionId)
            }
        }
    }

    private fun withIsLoggedIn(isLoggedIn: Boolean?): SessionMetadataState {
        return when (val currentState = state.value) {
            is SessionMetadataState.Session -> {
                currentState.copy(isLoggedIn = isLoggedIn)
            }
            is SessionMetadataState.Uninitialized -> {
                SessionMetadataState.Session(sessionId = sessionId, isLoggedIn = isLoggedIn)
            }
        }
    }

    private fun withLimitAdTracking(
        limitAdTracking: Boolean?
    ): SessionMetadataState {
        return when (val currentState = state.value) {
            is SessionMetadataState.Session -> {
                currentState.copy(limitAdTracking = limitAdTracking)
            }
            is SessionMetadataState.Uninitialized -> {
                SessionMetadataState.Session(sessionId = sessionId, limitAdTracking = limitAdTracking)
            }
        }
    }

    private fun withOneTrustMetadata(
        oneTrustMetadata: SessionMetadataState.Session.ConsentManagementMetadata?
    ): SessionMetadataState {
        return when (val currentState = state.value) {
            is SessionMetadataState.Session -> {
                currentState.copy(consentManagementMetadata = oneTrustMetadata)
            }
            is SessionMetadataState.Uninitialized -> {
                SessionMetadataState.Session(
                    sessionId = sessionId,
                    consentManagementMetadata = oneTrustMetadata
                )
            }
        }
    }

    /**
     * The parameter shadows the sessionId field, so both branches use the id from the action:
     * SessionIdUpdate(null) on Session(sessionId = a) yields a copy with a fresh UUID from
     * dispatch, neither a nor the store's field.
     */
    private fun withSessionId(sessionId: String): SessionMetadataState {
        return when (val currentState = state.value) {
            is SessionMetadataState.Session -> {
                currentState.copy(sessionId = sessionId)
            }
            is SessionMetadataState.Uninitialized -> {
                SessionMetadataState.Session(sessionId = sessionId)
            }
        }
    }

    private fun withUserOptOut(userOptOut: Boolean?): SessionMetadataState {
        return when (val currentState = state.value) {
            is SessionMetadataState.Session -> {
                currentState.copy(userOptOut = userOptOut)
            }
            is SessionMetadataState.Uninitialized -> {
                SessionMetadataState.Session(sessionId = sessionId, userOptOut = userOptOut)
            }
        }
    }

    private fun withUser(user: SessionMetadataState.Session.User?): SessionMetadataState {
        return when (val currentState = state.value) {
            is SessionMetadataState.Session -> {
                currentState.copy(user = user)
            }
            is SessionMetadataState.Uninitialized -> {
                SessionMetadataState.Session(sessionId = sessionId, user = user)
            }
        }
    }

    /**
     * Returns a random UUID in its 36-character hyphenated text form.
     */
    private fun generateUuid(): String {
        return UUID.randomUUID().toString()
    }
}
