// Stands in for PAL's nonce loader (play-services-pal, not served): the nonce it makes is the
// request's values and the storage consent written as URL-encoded "name=value" pairs joined by
// '&' (the real nonce is opaque); nothing is sent. A request without a session id or with no
// player size fails, as PAL refuses such a request.
package com.google.ads.interactivemedia.pal

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.net.URLEncoder

class NonceLoader(
    context: Context,
    private val consentSettings: ConsentSettings,
) {
    private val packageName: String = context.packageName

    fun loadNonceManager(request: NonceRequest): Task<NonceManager> {
        val values = request.values
        val width = values["videoPlayerWidth"] as? Int ?: 0
        val height = values["videoPlayerHeight"] as? Int ?: 0
        if ((values["sessionId"] as? String).isNullOrEmpty() || width <= 0 || height <= 0) {
            return Tasks.forException(NonceLoaderException(ERROR_INVALID_REQUEST, "Invalid nonce request: $values"))
        }
        val fields = values.filterValues { it != null && it != "" }.mapValues { (_, value) ->
            when (value) {
                is Collection<*> -> value.joinToString(",")
                else -> value.toString()
            }
        } + mapOf("allowStorage" to consentSettings.allowStorage.toString(), "app" to packageName)
        val nonce = fields.entries.joinToString("&") { (name, value) -> "$name=${URLEncoder.encode(value, "UTF-8")}" }
        val manager = NonceManager(nonce, request)
        NonceManager.issued += manager
        // The task is already complete, whereas PAL's completes only once the nonce has been
        // generated.
        return Tasks.forResult(manager)
    }

    private companion object {
        const val ERROR_INVALID_REQUEST = 100
    }
}
