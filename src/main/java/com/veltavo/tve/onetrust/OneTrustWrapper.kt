/*
 * Wraps the headless consent SDK behind a small API. Event listeners and the preference centre UI
 * pass straight through. The SDK's callback-based start becomes an RxJava Completable that also
 * keeps the initialised flag, and each consent category's status is read by its group id. The
 * initialised flag turns true only after a subscription to initialise has completed.
 */
package com.veltavo.tve.onetrust

import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.lansano.otpublishers.headless.Public.OTCallback
import com.lansano.otpublishers.headless.Public.OTEventListener
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.Response.OTResponse
import com.veltavo.tve.onetrust.consents.ConsentCategory
import com.veltavo.tve.onetrust.consents.ConsentItem
import com.veltavo.tve.onetrust.consents.ConsentStatus
import io.reactivex.Completable
import timber.log.Timber

/**
 * Wraps the headless OneTrust SDK, so callers never touch startSDK or group ids directly.
 */
class OneTrustWrapper(private val oneTrustSdk: OTPublishersHeadlessSDK) {

    companion object

    /**
     * Set only by the startSDK callbacks, true after onSuccess and reset to false on onFailure.
     */
    var initialised = false
        private set

    fun addEventListener(eventListener: OTEventListener) {
        oneTrustSdk.addEventListener(eventListener)
    }

    /**
     * Returns one item per ConsentCategory, in enum order. A status id matching no ConsentStatus
     * value gives a null consentStatus rather than an error.
     */
    fun getConsentStatuses(): List<ConsentItem> {
        // Makes one SDK lookup per category, in ConsentCategory order. For example, ADVERTISING is
        // looked up by group id C0004: an answer of 1 gives GIVEN, while an answer matching no
        // ConsentStatus, such as 2, gives null.
        return ConsentCategory.values()
            .map {
                val consentStatusId = oneTrustSdk.getConsentStatusForGroupId(it.value)
                ConsentItem(
                    consentCategory = it,
                    consentStatus = ConsentStatus.values().find { status ->
                        status.value == consentStatusId
                    }
                )
            }
    }

    /**
     * Returns a error completable if the config passed is null
     */
    fun initialise(
        config: OneTrustConfigBuilder.Config?
    ): Completable {
        // A null config fails at once with no SDK call, so initialised keeps its previous value.
        return if (config != null) {
            // Completes or errors only when the SDK invokes one of its callbacks, and startSDK
            // runs again for each subscription.
            Completable.create { emitter ->
                oneTrustSdk.startSDK(
                    config.domainId,
                    config.country,
                    config.languageCode,
                    config.params,
                    object : OTCallback {
                        // The flag is set before onComplete, so a subscriber's completion handler
                        // already sees initialised as true.
                        override fun onSuccess(response: OTResponse) {
                            initialised = true
                            // The response is serialised through GsonInstrumentation.toJson for
                            // the debug log only.
                            Timber.d("OneTrust : success : ${GsonInstrumentation.toJson(Gson(), response)}")
                            emitter.onComplete()
                        }

                        override fun onFailure(response: OTResponse) {
                            // Cleared on failure, so a failed start that follows a success leaves
                            // the flag false.
                            initialised = false
                            Timber.d("OneTrust : failure : ${GsonInstrumentation.toJson(Gson(), response)}")
                            // The error message embeds the response's toString, while the debug
                            // log above serialises the full response through Gson.
                            emitter.onError(Throwable("Unable to initialise OneTrust SDK - $response"))
                        }
                    }
                )
            }
        } else {
            // Built with Completable.error, so every subscriber gets this error at once.
            Completable.error(Throwable("Unable to initialise OneTrust SDK - config not set"))
        }
    }

    fun showPreferenceCenter(activity: AppCompatActivity) {
        oneTrustSdk.showPreferenceCenterUI(activity)
    }

}
