// Stand-in for the consent-management vendor's headless SDK (not served by any registry): it
// starts when given a domain id, keeps the consent the user chose in its preference centre per
// group id (none until the user chooses: -1) and tells its event listeners what the user did.
// No server is called and no banner is drawn.
package com.lansano.otpublishers.headless.Public

import android.app.Activity
import android.content.Context
import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams
import com.lansano.otpublishers.headless.Public.Response.OTResponse
import java.util.concurrent.CopyOnWriteArrayList

class OTPublishersHeadlessSDK(private val context: Context) {

    /** One start request as the app made it. */
    data class StartRequest(val domainId: String, val countryCode: String, val languageCode: String, val params: OTSdkParams)

    val startRequests: MutableList<StartRequest> = CopyOnWriteArrayList()
    val preferenceCenterShownIn: MutableList<Activity> = CopyOnWriteArrayList()
    private val listeners = CopyOnWriteArrayList<OTEventListener>()
    private val savedConsents = HashMap<String, Int>()
    private val pendingConsents = HashMap<String, Int>()
    private var started = false

    init {
        instances += this
    }

    fun startSDK(domainId: String, countryCode: String, languageCode: String, params: OTSdkParams, callback: OTCallback) {
        startRequests += StartRequest(domainId, countryCode, languageCode, params)
        if (domainId.isBlank()) {
            started = false
            callback.onFailure(OTResponse("OTError", 400, "No domain identifier given", null))
        } else {
            started = true
            callback.onSuccess(OTResponse("OTSuccess", 200, "Data download complete", null))
        }
    }

    fun addEventListener(listener: OTEventListener) {
        listeners += listener
    }

    /** 1 given, 0 not given, -1 while the user has not answered for the group (or the SDK has not started). */
    fun getConsentStatusForGroupId(groupId: String): Int =
        if (!started) -1 else synchronized(savedConsents) { savedConsents[groupId] ?: -1 }

    fun showPreferenceCenterUI(activity: Activity) {
        preferenceCenterShownIn += activity
        listeners.forEach { it.onShowPreferenceCenter() }
    }

    /** The user's toggle for one group in the preference centre; it counts once saved. */
    fun updatePurposeConsent(groupId: String, consented: Boolean) {
        synchronized(savedConsents) { pendingConsents[groupId] = if (consented) 1 else 0 }
    }

    /** The user's button press in the preference centre: keeps the toggles and tells the listeners. */
    fun saveConsent(interactionType: String) {
        synchronized(savedConsents) {
            savedConsents.putAll(pendingConsents)
            pendingConsents.clear()
        }
        listeners.forEach {
            when (interactionType) {
                OTConsentInteractionType.PC_CONFIRM -> it.onPreferenceCenterConfirmChoices()
                OTConsentInteractionType.PC_ACCEPT_ALL -> it.onPreferenceCenterAcceptAll()
                OTConsentInteractionType.PC_REJECT_ALL -> it.onPreferenceCenterRejectAll()
            }
        }
        listeners.forEach { it.onHidePreferenceCenter() }
    }
}

/** Every SDK object made, in order (the app holds its own; a user acts on the one it holds). */
private val instances = CopyOnWriteArrayList<OTPublishersHeadlessSDK>()

/** The SDK objects made so far, oldest first. */
fun createdConsentSdks(): List<OTPublishersHeadlessSDK> = instances.toList()

/** The preference centre's buttons, as [OTPublishersHeadlessSDK.saveConsent] takes them. */
object OTConsentInteractionType {
    const val PC_CONFIRM = "preferenceCenterConfirm"
    const val PC_ACCEPT_ALL = "preferenceCenterAcceptAll"
    const val PC_REJECT_ALL = "preferenceCenterRejectAll"
}
