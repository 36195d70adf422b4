/*
 * Gathers session facts for the ad SDK from several Rx sources (advertising id, login state,
 * session and collection ids, consents) and republishes each one as a SessionAction on a single
 * coroutine flow. Rx callbacks only enqueue actions into an unbounded channel, and a coroutine
 * started at construction drains that channel into a shared flow in arrival order. Nothing is
 * published until start() subscribes, and each call adds a fresh set of subscriptions to one
 * CompositeDisposable.
 */
package com.veltavo.tve.adtech.publishers

import com.veltavo.adtech.common.extensions.toBooleanOrNull
import com.veltavo.adtech.common.extensions.toNonBlankString
import com.veltavo.adtech.sdk.defaultsdk.SessionState
import com.veltavo.luna.LunaSDK
import com.veltavo.tve.adtech.AdTechPreferences
import com.veltavo.tve.adtech.ConsentMapper
import com.veltavo.tve.adtech.state.SessionAction
import com.veltavo.tve.data.model.events.AmazonAdClientInfo
import com.veltavo.tve.data.model.events.DiscoveryEventTracker
import com.veltavo.tve.onetrust.consents.ConsentsController
import com.veltavo.tve.ui.components.utils.AdvertisingIdUtils
import io.reactivex.rxkotlin.addTo
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import timber.log.Timber

class AdTechPublisher(
    private val lunaSDK: LunaSDK,
    private val advertisingIdUtils: AdvertisingIdUtils,
    private val discoveryEventTracker: DiscoveryEventTracker,
    private val oneTrustManager: ConsentsController,
    private val preferencesDataSource: AdTechPreferences
) : AdTechPublisherApi, KoinComponent {

    /**
     * Holds every Rx subscription made in start().
     */
    private val disposables = CompositeDisposable()
    /**
     * This flow has no replay and no buffer. An emit suspends until current collectors take the
     * value, and with no collector the value is dropped, so actions sent before anyone collects
     * state are lost.
     */
    private val stateFlow = MutableSharedFlow<SessionAction>()

    override val state: Flow<SessionAction>
        get() = stateFlow

    /**
     * Emits are delivered through a single queue, so collectors see the updates in the order
     * they are emitted.
     */
    override fun start() {
        // The call order matters for values a source delivers during subscribe, which are queued
        // in this order. For example, an advertising id delivered at once lands before the initial
        // user state.
        subscribeAdvertisingId()
        emitInitialState()
        subscribeLuna()
        subscribeSessionId()
        subscribeCollectionId()
        subscribeConsents()
    }

    private fun subscribeAdvertisingId() {
        advertisingIdUtils
            .observeAdvertisingIdInfo()
            .subscribe { onAdvertisingIdReceived(it) }
            .addTo(disposables)
    }

    /**
     * Accepts either Amazon or Google advertising info and turns it into three actions, queued in
     * the order below.
     */
    private fun onAdvertisingIdReceived(
        advertisingIdInfo: Any?
    ) {
        val id: String?
        val limitAdTracking: Boolean

        when (advertisingIdInfo) {
            is AmazonAdClientInfo -> {
                id = advertisingIdInfo.advertisingId
                limitAdTracking = advertisingIdInfo.isLimitAdTrackingEnabled
            }
            else -> {
                // Anything other than Amazon's info is expected to come from Google Play services
                val googleInfo = advertisingIdInfo as AdvertisingIdClient.Info
                id = googleInfo.id
                limitAdTracking = googleInfo.isLimitAdTrackingEnabled
            }
        }

        emitState(SessionAction.AdvertisingIdUpdate(id.toNonBlankString()))
        // The same limit-ad-tracking value feeds both this action and the user opt-out action that
        // follows.
        emitState(SessionAction.LimitAdTrackingUpdate(limitAdTracking.toBooleanOrNull()))
        emitState(SessionAction.UserOptOutUpdate(limitAdTracking.toBooleanOrNull()))
    }

    private fun subscribeCollectionId() {
        discoveryEventTracker
            .observeCollectionIdUpdate()
            .subscribe { emitState(SessionAction.CollectionIdUpdate(it.toNonBlankString())) }
            .addTo(disposables)
    }

    private fun subscribeLuna() {
        lunaSDK
            .getLoginFeature()
            .observeLoginState()
            .subscribe { emitState(SessionAction.IsLoggedInUpdate(it.isLoggedIn().toBooleanOrNull())) }
            .addTo(disposables)
    }

    /**
     * For each consent list, the stored IAB string and consent token are read again at that
     * moment. The metadata therefore combines the new consents with whatever the preferences hold
     * then.
     */
    private fun subscribeConsents() {
        oneTrustManager
            .observeConsents()
            .subscribe { oneTrustConsents ->
                val consentsMetadata = ConsentMapper.buildConsentData(
                    consentList = oneTrustConsents,
                    iabString = preferencesDataSource.getStoredOneTrustData(),
                    consentToken = preferencesDataSource.getStoredConsentToken()
                )
                // A new Gson serialises the full metadata into the debug log on every consent
                // update.
                Timber.d("OneTrust : AD_TECH_ONE_TRUST : ${Gson().toJson(consentsMetadata)}")
                emitState(
                    SessionAction.OneTrustMetadataUpdate(
                        oneTrustMetadata = consentsMetadata
                    )
                )
            }.addTo(disposables)
    }

    private fun subscribeSessionId() {
        discoveryEventTracker
            .observeSessionIdUpdate()
            .subscribe { emitState(SessionAction.SessionIdUpdate(it.toNonBlankString())) }
            .addTo(disposables)
    }

    /**
     * Seeds collectors with a user whose two flags are false and whose two other fields are null.
     */
    private fun emitInitialState() {
        emitState(
            SessionAction.UserUpdate(
                userUpdate = SessionState.Session.User(false, false, null, null)
            )
        )
    }

    /**
     * Emits without blocking the Rx callback thread. Updates are queued and emitted one at a time
     * by a single coroutine that is never cancelled, and disposing the subscriptions does not stop
     * pending emits.
     */
    private val pendingStates = Channel<SessionAction>(Channel.UNLIMITED).also { channel ->
        CoroutineScope(Dispatchers.Default).launch {
            // This property is declared after stateFlow, so stateFlow is initialised before this
            // loop can read it. Each emit suspends until collectors take the value, which holds
            // back later actions in the channel.
            for (pending in channel) stateFlow.emit(pending)
        }
    }

    private fun emitState(state: SessionAction) {
        // The channel is unlimited and is never closed here, so trySend does not block; its result
        // is ignored.
        pendingStates.trySend(state)
    }
}
