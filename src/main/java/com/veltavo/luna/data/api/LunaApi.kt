/*
 * Synchronous HTTP client: every call blocks its thread until the reply is read. openSession sets
 * the base URL, then fetches a token that get and postForText attach as a header to every later
 * request. Both join base and path with exactly one slash and throw LunaApiException, an
 * IOException, on non-2xx replies, so callers can catch one type for network and HTTP failures.
 */
package com.veltavo.luna.data.api

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The Luna backend's HTTP API: GETs on routes below the session's base URL, answered in JSON.
 * Every call after [openSession] carries the session's token.
 */
class LunaApi(
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()
) {
    /**
     * Set before the session request is made so openSession's own get can build its URL; it stays
     * set even if that request fails.
     */
    @Volatile
    var baseUrl: String? = null
        private set

    @Volatile
    private var token: String? = null

    /** The user the backend gave the session, null before [openSession]. */
    @Volatile
    var userId: String? = null
        private set

    val isSessionOpen: Boolean
        get() = token != null

    /** Opens a session for the device; the backend answers with a token and the user's id. */
    fun openSession(baseUrl: String, parameters: Map<String, String>) {
        this.baseUrl = baseUrl
        // Cleared first so the session request goes out without a stale token and isSessionOpen is
        // false until a new token arrives; a failed open leaves it null.
        token = null
        val answer = get("session", parameters).jsonObject
        // getValue throws when the answer has no token, leaving the session closed; userId is
        // optional and may stay null.
        token = answer.getValue("token").jsonPrimitive.content
        userId = answer["userId"]?.jsonPrimitive?.content
    }

    /** GETs [path] below the base URL with [parameters] as query; a non-2xx answer throws. */
    fun get(path: String, parameters: Map<String, String> = emptyMap()): JsonElement {
        val base = baseUrl ?: throw IllegalStateException("Luna session not initialized")
        // Trimming slashes means a base ending in /api/ with path /videos gives .../api/videos;
        // toHttpUrl throws on a malformed base.
        val url = (base.trimEnd('/') + "/" + path.trimStart('/')).toHttpUrl().newBuilder().apply {
            parameters.forEach { (name, value) -> addQueryParameter(name, value) }
        }.build()
        val request = Request.Builder().url(url).apply {
            token?.let { header(TOKEN_HEADER, it) }
        }.build()
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            // The body is read before the status check so the error message can carry the server's
            // reply; use closes the response either way.
            if (!response.isSuccessful) {
                throw LunaApiException(response.code, "GET ${url.encodedPath} failed: ${response.code} $body")
            }
            return json.parseToJsonElement(body)
        }
    }

    /** POSTs [body] as JSON to [path] below the base URL; a non-2xx answer throws. */
    fun post(path: String, body: JsonElement) {
        postForText(path, body)
    }

    /** POSTs [body] as JSON to [path] below the base URL and returns the answer's JSON; a non-2xx answer throws. */
    fun postForAnswer(path: String, body: JsonElement): JsonElement = json.parseToJsonElement(postForText(path, body))

    private fun postForText(path: String, body: JsonElement): String {
        val base = baseUrl ?: throw IllegalStateException("Luna session not initialized")
        val request = Request.Builder()
            .url(base.trimEnd('/') + "/" + path.trimStart('/'))
            .post(body.toString().toRequestBody(JSON_TYPE))
            .apply { token?.let { header(TOKEN_HEADER, it) } }
            .build()
        client.newCall(request).execute().use { response ->
            val answer = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                throw LunaApiException(response.code, "POST $path failed: ${response.code} $answer")
            }
            return answer
        }
    }

    fun getObject(path: String, parameters: Map<String, String> = emptyMap()): JsonObject =
        get(path, parameters).jsonObject

    /**
     * Keeps the HTTP status so callers can tell a refusal by code apart from a plain network
     * failure.
     */
    class LunaApiException(val code: Int, message: String) : IOException(message)

    companion object {
        const val TOKEN_HEADER = "X-Luna-Token"
        private val json = Json { ignoreUnknownKeys = true }
        private val JSON_TYPE = "application/json".toMediaType()
    }
}
