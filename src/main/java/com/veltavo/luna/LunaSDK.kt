/*
 * Wires one LunaApi into every feature, so all of them share its base URL and token. initialize
 * must complete before any feature calls the backend, because the api throws until openSession has
 * set its base URL. getConfig feeds each fetched config to the FeatureManager, so feature flags
 * always follow the last config read.
 */
package com.veltavo.luna

import com.veltavo.luna.data.api.LunaApi
import com.veltavo.luna.domain.usecases.progress.PlaybackProgressReportUseCase
import com.veltavo.luna.features.FeatureManager
import com.veltavo.luna.features.auth.AuthFeature
import com.veltavo.luna.features.navigation.NavigationFeature
import com.veltavo.luna.templateengine.TemplateEngine
import io.reactivex.Completable
import io.reactivex.Single
import kotlinx.serialization.json.JsonObject

/**
 * The Luna SDK: a session against the app's backend, the backend's config, its navigation links
 * and the template engine that builds pages.
 */
class LunaSDK(private val api: LunaApi = LunaApi()) {

    class Config {
        /** What a session is opened with; [url] is the backend's base URL. */
        data class Session(
            val url: String,
            val brand: String,
            val config: String,
            val clientId: String,
            val product: String,
            val sdkVersion: String,
            val productCode: String,
            val deviceId: String,
            val brandName: String = brand,
            val deviceToken: String = ""
        )
    }

    /**
     * Volatile so a session set by initialize on a worker thread is seen on other threads; it is
     * set only after openSession returns, so it stays null if opening fails.
     */
    @Volatile
    var session: Config.Session? = null
        private set

    private val featureManager = FeatureManager()
    private val navigationFeature = NavigationFeature(api)
    private val templateEngine = TemplateEngine(api)
    /**
     * One LoginFeature is shared: authFeature reports sign-ins to it and userFeature observes its
     * states, so both see the same login state.
     */
    private val loginFeature = com.veltavo.luna.features.login.LoginFeature()
    private val authFeature = AuthFeature(api, loginFeature)
    private val userFeature = com.veltavo.luna.features.user.UserFeature(loginStates = loginFeature.observeLoginState())
    private val playbackProgressReportUseCase = PlaybackProgressReportUseCase(api)
    val contentFeature = com.veltavo.luna.features.content.ContentFeature(api)

    /** Opens the session with the backend at the session's URL; runs on the subscriber's thread. */
    fun initialize(session: Config.Session): Completable = Completable.fromAction {
        // Only five of the session's fields go to the backend as query parameters; config,
        // productCode, brandName and deviceToken are kept only in the stored session.
        api.openSession(
            session.url,
            mapOf(
                "brand" to session.brand,
                "clientId" to session.clientId,
                "product" to session.product,
                "deviceId" to session.deviceId,
                "sdkVersion" to session.sdkVersion
            )
        )
        this.session = session
    }

    /** The backend's config by name; it also sets which features are on. */
    fun getConfig(config: String): Single<JsonObject> = Single.fromCallable {
        // The flags are updated before the config is emitted; a failed request throws before
        // update, so the previous flags stay.
        api.getObject("configs/$config").also { featureManager.update(it) }
    }

    fun getNavigationFeature(): NavigationFeature = navigationFeature

    fun getTemplateEngine(): TemplateEngine = templateEngine

    fun getFeatureManager(): FeatureManager = featureManager

    fun getAuthFeature(): AuthFeature = authFeature

    fun getLoginFeature(): com.veltavo.luna.features.login.LoginFeature = loginFeature

    fun userFeature(): com.veltavo.luna.features.user.UserFeature = userFeature

    /**
     * Declared after authFeature because Kotlin initialises properties in order, and
     * ProfileFeature needs it already built.
     */
    private val castFeature = com.veltavo.luna.features.CastFeature()
    private val profileFeature = com.veltavo.luna.features.ProfileFeature(authFeature)

    fun castFeature(): com.veltavo.luna.features.CastFeature = castFeature
    fun profileFeature(): com.veltavo.luna.features.ProfileFeature = profileFeature

    fun getApi(): LunaApi = api

    /** Reports playback positions to the backend of this session. */
    fun getPlaybackProgressReportingApi(): PlaybackProgressReportUseCase = playbackProgressReportUseCase
}
