/*
 * Sign-in runs in steps: webLoginUrl gives the page to open, the caller stores the code the flow
 * returns in pendingCode, and completeWebLogin exchanges it, sets partner and tells LoginFeature.
 * All calls block on LunaApi; failures come back as CompletionStatus.Failure carrying the error's
 * message, not as exceptions.
 */
package com.veltavo.luna.features.auth

import auth.CompletionStatus
import com.veltavo.luna.data.api.LunaApi
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * The backend's sign-in: the web flow's URL, the exchange of the code it returns for the account,
 * and the EU portability check. The backend says whether the account is entitled.
 */
class AuthFeature(
    private val api: LunaApi,
    private val loginFeature: com.veltavo.luna.features.login.LoginFeature = com.veltavo.luna.features.login.LoginFeature()
) {

    /** The TV provider of the signed-in account: its name and, when it has one, its logo's URL. */
    data class Partner(val name: String, val logoUrl: String?)

    @Volatile
    var partner: Partner? = null
        private set

    /** The code the web flow returned, waiting for the web auth screen to exchange it. */
    @Volatile
    var pendingCode: String? = null

    /**
     * Null until the api has a base URL; Uri.Builder encodes the query values.
     */
    fun webLoginUrl(returnUrl: String, deviceId: String): String? = api.baseUrl?.let { base ->
        android.net.Uri.parse(base.trimEnd('/') + "/auth/redirect").buildUpon()
            .appendQueryParameter("returnUrl", returnUrl)
            .appendQueryParameter("deviceId", deviceId)
            .build().toString()
    }

    /** Exchanges the pending code once; without one, or on a refusal, the sign-in failed. */
    fun completeWebLogin(): CompletionStatus {
        val code = pendingCode ?: return CompletionStatus.Failure("no sign-in code")
        // Cleared before the request, so each code is tried once even if the exchange fails.
        pendingCode = null
        return try {
            val answer = api.getObject("auth/token", mapOf("code" to code))
            // A partner object without a name throws, which the catch turns into a Failure; an
            // answer without a partner sets partner to null.
            partner = (answer["partner"] as? kotlinx.serialization.json.JsonObject)?.let { json ->
                Partner(json.getValue("name").jsonPrimitive.content, json["logoUrl"]?.jsonPrimitive?.content)
            }
            // Entitled only when the backend says true; a missing or non-boolean value counts as
            // not entitled. LoginFeature hears of the sign-in only on this successful path.
            CompletionStatus.Success(entitled = answer["entitled"]?.jsonPrimitive?.booleanOrNull == true)
                .also { loginFeature.onLoginStateChanged(true) }
        } catch (e: Exception) {
            CompletionStatus.Failure(e.message ?: e.toString())
        }
    }

    /** Whether the user may watch from where they are now; the backend decides. */
    fun checkPortability(): CompletionStatus = try {
        val answer = api.getObject("auth/portability")
        if (answer["allowed"]?.jsonPrimitive?.booleanOrNull == true) CompletionStatus.Success(entitled = true)
        else CompletionStatus.Failure("not available in this country")
    } catch (e: Exception) {
        CompletionStatus.Failure(e.message ?: e.toString())
    }
}
