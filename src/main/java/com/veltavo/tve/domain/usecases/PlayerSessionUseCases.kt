/*
 * Two SDK queries that need an open session: one wraps the failure in a Result, the other throws.
 */
package com.veltavo.tve.domain.usecases

import com.veltavo.luna.LunaSDK

/** Casting is for accounts that signed in with a TV provider. */
class CastEntitlementUseCase(private val lunaSdk: LunaSDK) {
    fun isEntitled(): Result<Boolean> = runCatching {
        // The IllegalStateException from check becomes a failed Result, not false.
        check(lunaSdk.getApi().isSessionOpen) { "no Luna session" }
        lunaSdk.getAuthFeature().partner != null
    }
}

/** The session's user, as the backend named it when the session opened. */
class UserSessionUseCase(private val lunaSdk: LunaSDK) {
    fun getUserSession(): String = lunaSdk.getApi().userId ?: throw IllegalStateException("no Luna session")
}
