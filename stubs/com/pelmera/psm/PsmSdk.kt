// Stand-in for the Prism SDK (not served by any registry): initialize checks and keeps the
// identity it is given (brand, sub-brand, product, environment, privacy mode, app id) and answers
// its callback with success, or with a failure naming the first blank field. Nothing is sent.
package com.pelmera.psm

import android.content.Context
import com.pelmera.psm.utility.model.Environment
import com.pelmera.psm.utility.model.PrivacyMode

object PsmSdk {

    /** One initialisation as the app asked for it. */
    data class InitRequest(
        val brand: String,
        val subBrand: String,
        val product: String,
        val environment: Environment,
        val privacyMode: PrivacyMode,
        val appId: String,
    )

    @Volatile
    var initRequests: List<InitRequest> = emptyList()
        private set

    @Volatile
    var isInitialized: Boolean = false
        private set

    fun initialize(
        context: Context,
        brand: String,
        subBrand: String,
        product: String,
        environment: Environment,
        privacyMode: PrivacyMode,
        appId: String,
        callback: (PsmInitResult) -> Unit,
    ) {
        val request = InitRequest(brand, subBrand, product, environment, privacyMode, appId)
        synchronized(this) { initRequests = initRequests + request }
        val blank = listOf("brand" to brand, "subBrand" to subBrand, "product" to product, "appId" to appId)
            .firstOrNull { it.second.isBlank() }?.first
        if (blank != null) {
            callback(PsmInitResult.Failure(IllegalArgumentException("$blank is blank")))
        } else {
            isInitialized = true
            callback(PsmInitResult.Success)
        }
    }
}
