/*
 * Converts session state into the SessionMetadata model and exposes it to coroutine and RxJava
 * consumers. shareStates maps each SessionState through toModel, turning Uninitialized into null,
 * and toSingle then drops those nulls and bridges the stream to a Flowable.
 */
package com.veltavo.adtech.sdk.defaultsdk.services

import com.veltavo.adtech.core.models.ConsentSettings
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.core.models.UserInfo
import com.veltavo.adtech.sdk.defaultsdk.SessionState
import io.reactivex.Flowable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.rx2.asFlowable

internal fun SessionState.Session.toModel(): SessionMetadata {
    // Consent and user objects are copied field by field only when present, so a null source stays
    // null in the model.
    val consentManagementMetadata = this.consentManagementMetadata?.let {
        ConsentSettings(
            it.performance,
            it.performanceFunctional,
            it.targeting,
            it.shareData,
            it.iabTCF,
            it.iabUSPrivacy
        )
    }
    val user = this.user?.let {
        UserInfo(
            it.isSubscriber,
            it.ageRestriction,
            it.email,
            it.userId
        )
    }
    // Arguments are positional, so their order must match the SessionMetadata constructor.
    return SessionMetadata(
        advertisingId,
        adJourneyId,
        adCampaignId,
        collectionId,
        isLoggedIn,
        limitAdTracking,
        consentManagementMetadata,
        sessionId,
        user,
        userOptOut,
    )
}

/**
 * Subscribers receive nothing until the first Session value arrives.
 */
internal fun StateFlow<SessionMetadata?>.toSingle(): Flowable<SessionMetadata> =
    this.filterNotNull().asFlowable()

internal fun StateFlow<SessionState>.shareStates(scope: CoroutineScope): StateFlow<SessionMetadata?> {
    return this.map {
        when (it) {
            is SessionState.Session -> it.toModel()
            is SessionState.Uninitialized -> null
        }
    }.stateIn(
        scope,
        SharingStarted.Eagerly,
        null
    )
}
