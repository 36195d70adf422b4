/*
 * Controls the OneTrust consent SDK, which is initialised only when the remote features config
 * enables OneTrust. refreshConsents and showConsentPreferences both register the consent listener.
 * They then initialise the wrapper with a config built from the feature payload and the user's
 * region. Every consent event then flows through applyConsentEvent, which reads the current
 * statuses, publishes them to observeConsents subscribers and forwards them with the event to
 * OneTrustAnalytics. Subscriptions made here share one CompositeDisposable that onDestroy
 * disposes.
 */
package com.veltavo.tve.onetrust

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import com.veltavo.luna.LunaSDK
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import com.veltavo.tve.onetrust.consents.ConsentItem
import com.veltavo.tve.onetrust.consents.ConsentsController
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import timber.log.Timber

class OneTrustManager(
    private val lunaSdk: LunaSDK,
    private val oneTrustWrapper: OneTrustWrapper,
    private val configBuilder: OneTrustConfigBuilder,
    private val eventTracker: OneTrustAnalytics,
    private val eventListener: OneTrustConsentNotifier,
    private val config: GetConfigUseCase,
) : ConsentsController {

    private val disposables = CompositeDisposable()
    /**
     * A BehaviorSubject replays the last consent list, so a subscriber that arrives after
     * initialisation still gets the current statuses; before the first event it receives nothing.
     */
    private val consentStatusSubject = io.reactivex.subjects.BehaviorSubject.create<List<ConsentItem>>()

    override fun showConsentPreferences(activity: AppCompatActivity): Completable =
        if (oneTrustWrapper.initialised) {
            // When already initialised, the center opens only on subscription, and the view is
            // tracked right after it.
            Completable.fromAction {
                oneTrustWrapper.showPreferenceCenter(activity)
                eventTracker.trackCmpLightView()
            }
        } else {
            if (isConsentGiven()) {
                // Listener registration and the init call happen as soon as this method runs, not
                // on subscription. The deferred call re-enters the method after init completes and
                // takes the first branch once the wrapper reports initialised.
                registerConsentListener()
                oneTrustWrapper.initialise(buildConfig())
                    .andThen(
                        Completable.defer { showConsentPreferences(activity) },
                    )
            } else {
                // With OneTrust disabled in the config, the Completable fails without touching the
                // SDK.
                Completable.error(Throwable("Unable to initialise OneTrust SDK - consent is not enabled"))
            }
        }

    override val consentSource: String
        get() = "ca-do-not-sell"

    override fun observeConsents(): Observable<List<ConsentItem>> = consentStatusSubject

    /**
     * Returns null when the features config has no OneTrust payload; that null is still passed to
     * initialise.
     */
    private fun buildConfig(): OneTrustConfigBuilder.Config? = readOneTrustData()?.let {
        configBuilder
            .setStorageLocation(it.storageLocation)
            .setDomainId(it.domainId)
            .setRegion(getUserRegion())
            .build()
    }

    private fun getUserRegion(): String {
        return lunaSdk.userFeature().userRegion()
    }

    /**
     * A missing storage location or domain id becomes an empty string instead of dropping the
     * whole payload.
     */
    private fun readOneTrustData(): OTFeatureData? =
        config.getFeaturesConfig()?.oneTrust?.payload?.let { payload ->
            OTFeatureData(
                payload.storageLocation ?: "",
                payload.domainId ?: "",
            )
        }

    private fun initSdk() {
        oneTrustWrapper.initialise(buildConfig())
            .subscribe(
                { onInitComplete() },
                InitErrorLogger,
            )
            .addTo(disposables)
    }

    private data class OTFeatureData(val storageLocation: String = "", val domainId: String = "")

    override fun isConsentGiven(): Boolean {
        return config.getFeaturesConfig()?.oneTrust?.enabled ?: false
    }

    override fun refreshConsents() {
        // Each config-loaded emission repeats the check, so an enabled flag seen more than once
        // registers the listener and starts initialisation again every time.
        config.observeConfigLoaded().subscribe {
            if (isConsentGiven()) {
                registerConsentListener()
                initSdk()
            }
        }.addTo(disposables)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // RxJava disposes anything added to a disposed CompositeDisposable at once, so
        // refreshConsents or initSdk calls after this have no lasting effect.
        disposables.dispose()
    }

    private fun onInitComplete() {
        Timber.d("OneTrust : init complete")
        applyConsentEvent(OneTrustEvent.INIT_PREFERENCE_CENTER)
    }

    private fun registerConsentListener() {
        eventListener.setConsentUpdateListener { applyConsentEvent(it) }
        oneTrustWrapper.addEventListener(eventListener)
    }

    private fun applyConsentEvent(event: OneTrustEvent) {
        // Hiding the center changes no consent, so only the click is tracked; every other event,
        // including INIT after startup, re-reads and publishes the statuses.
        if (event != OneTrustEvent.HIDE_PREFERENCE_CENTER) {
            val updatedConsents = oneTrustWrapper.getConsentStatuses()
            consentStatusSubject.onNext(updatedConsents)
            eventTracker.trackConsents(updatedConsents)
        }
        eventTracker.trackClick(event)
    }

    /**
     * Errors are only logged, so a failed init emits no consent list and observers keep waiting.
     */
    private object InitErrorLogger : (Throwable) -> Unit {
        override fun invoke(e: Throwable) {
            Timber.d("OneTrust : sdk init error $e")
        }
    }
}
