/*
 * Keeps the latest config in a BehaviorSubject. saveConfig replaces it and notifies observers, the
 * getters read the current value, and named sections are decoded on demand.
 */
package com.veltavo.tve.domain.usecases

import com.veltavo.tve.data.model.FeaturesConfig
import com.veltavo.tve.data.model.Versions
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import timber.log.Timber

/**
 * The app config the session start loaded from the backend: kept for the app's lifetime, read
 * feature by feature. Each saved config is told to the observers of [observeConfigLoaded].
 */
class GetConfigUseCase {

    private val loaded = BehaviorSubject.create<JsonObject>()

    fun saveConfig(config: JsonObject) = loaded.onNext(config)

    fun getConfig(): JsonObject? = loaded.value

    /**
     * False until the first save; nothing clears the subject afterwards.
     */
    fun isConfigAvailable(): Boolean = loaded.hasValue()

    /**
     * hide() keeps callers from casting back to the subject and pushing configs themselves; new
     * observers get the last saved config at once.
     */
    fun observeConfigLoaded(): Observable<JsonObject> = loaded.hide()

    /** Null without a config or a readable "features" object. */
    fun getFeaturesConfig(): FeaturesConfig? = read("features", FeaturesConfig.serializer())

    /** The config's app versions (the minimum this app must be); null without one. */
    fun getVersions(): Versions? = read("versions", Versions.serializer())

    private fun <T> read(name: String, serializer: kotlinx.serialization.KSerializer<T>): T? {
        // A missing, null or non-object section gives null silently; only a decoding failure is
        // logged.
        val section = getConfig()?.get(name) as? JsonObject ?: return null
        return runCatching { json.decodeFromJsonElement(serializer, section) }
            .onFailure { Timber.w(it, "Unreadable config section %s", name) }
            .getOrNull()
    }

    private companion object {
        /**
         * ignoreUnknownKeys lets sections carry fields that the models lack.
         */
        val json = Json { ignoreUnknownKeys = true }
    }
}
