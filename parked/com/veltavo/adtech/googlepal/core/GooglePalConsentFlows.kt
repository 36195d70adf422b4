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
 * Missing inputs fall back toward the outcome that limits tracking less.
 */
internal fun SessionMetadata.toConsentSettings(): ConsentSettings {
    val isLimitedAdTrackingEnabled = consentSettings?.isTrackingAllowed ?: false
    val isAppOptedOutOfPersonalizedTracking = trackingEnabled ?: true
    // For example, isTrackingAllowed true with trackingEnabled false gives true. Any null
    // trackingEnabled gives false.
    val resolvedLimitedAdTracking =
        isLimitedAdTrackingEnabled && !isAppOptedOutOfPersonalizedTracking
    return ConsentSettings(isLimitedAdTrackingEnabled = resolvedLimitedAdTracking)
}

/**
 * Eager start begins collecting immediately. Until the first session arrives, the value is null.
 */
internal fun Flow<SessionMetadata>.consentSettingsFlow(scope: CoroutineScope) =
    map { it.toConsentSettings() }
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
