/*
 * Builds a Retrofit instance for the given base URL. Its OkHttp client sends every request through
 * an interceptor that may add a User-Agent header. Calls can return RxJava 2 types, and bodies are
 * converted with kotlinx JSON.
 */
package com.veltavo.adtech.common.network

import retrofit2.converter.kotlinx.serialization.asConverterFactory
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class NetworkClient(baseUrl: String, userAgent: String?) {

    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(Interceptor(userAgent))
        .build()

    private val mediaType = "application/json".toMediaType()

    /**
     * Unknown keys are skipped instead of failing decoding, so extra fields from the server don't
     * break responses.
     */
    private val json: Json = Json { ignoreUnknownKeys = true }

    val retrofit: Retrofit = Retrofit.Builder()
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(json.asConverterFactory(mediaType))
        .client(okHttpClient)
        .baseUrl(baseUrl)
        .build()

    private class Interceptor(val userAgent: String?) : okhttp3.Interceptor {
        override fun intercept(chain: okhttp3.Interceptor.Chain): okhttp3.Response {
            val newRequest = chain.request().newBuilder()

            // With a null userAgent no header is added. addHeader appends, so it does not replace
            // an existing User-Agent.
            userAgent?.let { newRequest.addHeader("User-Agent", it) }

            return chain.proceed(newRequest.build())
        }
    }
}
