package com.veltavo.adtech.sdk.brightline

import com.veltavo.adtech.core.models.SessionMetadata
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Checks if user has granted BRIGHTLINE ad capability. Defaults to false if we don't have
 * SessionMetadata or consentSettings, otherwise checks user's brightLineConsentGranted value
 * @return assumes false if SessionMetadata.consentSettings is null, returns consentSettings
 * brightLineConsent value if not null, defaulting to true
 */
fun SessionMetadata?.isBrightLineConsentGranted(): Boolean =
    this?.consentSettings?.let { it.brightLineConsent ?: true } ?: false

/**
 * Maps SessionMetadata flow to shared StateFlow consent values
 * @param scope: Coroutine Scope to map a StateFlow
 * @return StateFlow that is shared among collectors within a process
 */
fun Flow<SessionMetadata?>.consentStateFlow(scope: CoroutineScope): StateFlow<Boolean?> {
    // The state starts as null until the first metadata arrives, so null means unknown rather than
    // denied.
    return map { it.isBrightLineConsentGranted() }.stateIn(scope, SharingStarted.Eagerly, null)
}
