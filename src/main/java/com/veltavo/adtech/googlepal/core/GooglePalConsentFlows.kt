package com.veltavo.adtech.googlepal.core

import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.googlepal.GooglePalUserTrackingUseCase
import com.veltavo.adtech.googlepal.nonce.ConsentSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Missing inputs fall back toward the outcome that limits tracking.
 */
internal fun SessionMetadata.toConsentSettings(): ConsentSettings {
    val isTrackingAllowed = consentSettings?.shareData ?: false
    val isAppOptedOutOfPersonalizedTracking = limitAdTracking ?: true
    // For example, shareData true with limitAdTracking false gives false (tracking not limited).
    // Missing consent or a null limitAdTracking gives true.
    val resolvedLimitedAdTracking =
        !(isTrackingAllowed && !isAppOptedOutOfPersonalizedTracking)
    return ConsentSettings(isLimitedAdTrackingEnabled = resolvedLimitedAdTracking)
}

/**
 * Eager start begins collecting immediately. Until the first session arrives, and while there is
 * none, the value is null.
 */
internal fun Flow<SessionMetadata?>.consentSettingsFlow(scope: CoroutineScope): StateFlow<ConsentSettings?> =
    map { it?.toConsentSettings() }
        .stateIn(
            scope = scope,
            started = SharingStarted.Eagerly,
            initialValue = null,
        )

/**
 * Starts eagerly and holds null before the first emission. A null session maps to false, not to
 * null.
 */
internal fun Flow<SessionMetadata?>.userTrackingFlow(
    googlePalUserTrackingUseCase: GooglePalUserTrackingUseCase,
    scope: CoroutineScope,
): StateFlow<Boolean?> =
    map {
        val resolvedTracking =
            it?.let { userSession ->
                googlePalUserTrackingUseCase.isCapabilityAllowed(
                    session = userSession,
                )
            } ?: false
        resolvedTracking
    }
        .stateIn(
            scope = scope,
            started = SharingStarted.Eagerly,
            initialValue = null,
        )
