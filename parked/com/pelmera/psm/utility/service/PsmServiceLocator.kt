/*
 * Builds the SDK's object graph once per instance: one IO coroutine scope, one HTTP client and one
 * lenient Json, then each store, tracker and manager, with earlier components passed into later
 * constructors. Property initializers run top to bottom, so a component can only receive ones
 * declared above it. The same scope, analyticsTracker, apiClient and sessionDataSource are shared
 * by repository, psmManager and playbackTracker.
 */
package com.pelmera.psm.utility.service

import android.content.Context
import com.pelmera.psm.utility.PsmManager
import com.pelmera.psm.utility.api.ApiClient
import com.pelmera.psm.utility.data.CacheStore
import com.pelmera.psm.utility.data.ConfigStore
import com.pelmera.psm.utility.data.DeviceInfoStore
import com.pelmera.psm.utility.data.LocalStorage
import com.pelmera.psm.utility.data.Repository
import com.pelmera.psm.utility.data.SessionDataSource
import com.pelmera.psm.utility.instrumentation.AnalyticsTracker
import com.pelmera.psm.utility.instrumentation.EventQueue
import com.pelmera.psm.utility.instrumentation.PlaybackTracker
import com.pelmera.psm.utility.instrumentation.TelemetryReporter
import com.pelmera.psm.utility.model.PsmInitConfig
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Lightweight service locator for PSM SDK components.
 *
 * Instantiates and wires all PSM components in the correct dependency order.
 */
class PsmServiceLocator(
    val weakContext: WeakReference<Context>, val psmInitConfig: PsmInitConfig
) {

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling its siblings or the scope,
     * and the empty handler discards uncaught exceptions from launched coroutines.
     */
    val coroutineScope: CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, _ -> })
    /**
     * Built during construction, before any component that needs it.
     */
    private val okHttpClient = createHttpClient()
    /**
     * Decoding skips JSON fields the model classes lack instead of throwing; this single instance
     * goes to apiClient, telemetryReporter, cacheStore and psmManager.
     */
    private val json: Json = Json { ignoreUnknownKeys = true }
    private val eventQueue = EventQueue()
    val analyticsTracker = AnalyticsTracker(
        weakContext,
        eventQueue
    )
    val localStorage = LocalStorage(weakContext)
    private val deviceInfoStore = DeviceInfoStore(
        localStorage
    )
    val configStore = ConfigStore(
        weakContext, psmInitConfig, deviceInfoStore
    )

    val apiClient = ApiClient(
        json, okHttpClient
    )

    val repository = Repository(
        psmInitConfig,
        apiClient,
        analyticsTracker,
        coroutineScope
    )

    val sessionDataSource = SessionDataSource(
        localStorage,
        repository,
        coroutineScope
    )
    private val telemetryReporter = TelemetryReporter(
        weakContext,
        json
    )
    private val cacheStore = CacheStore(
        weakContext,
        analyticsTracker,
        json
    )

    val psmManager = PsmManager(
        psmInitConfig,
        weakContext,
        apiClient,
        analyticsTracker,
        coroutineScope,
        cacheStore,
        sessionDataSource,
        json
    )

    val playbackTracker = PlaybackTracker(
        psmInitConfig,
        psmManager,
        apiClient,
        configStore,
        analyticsTracker,
        coroutineScope,
        sessionDataSource,
        telemetryReporter
    )

    /**
     * Each call returns a new client with a logging interceptor added, so it should be called only
     * once.
     */
    fun createHttpClient(): OkHttpClient = OkHttpClient().newBuilder().apply {
        addInterceptor(HttpLoggingInterceptor())
    }.build()
}
