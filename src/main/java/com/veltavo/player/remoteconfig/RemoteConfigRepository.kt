/*
 * Turns remote config values into a RemoteConfigValues snapshot and publishes it through a
 * BehaviorSubject, so each subscriber gets the current snapshot at once and every later one. A
 * snapshot is built once at construction from whatever the service holds, and again each time a
 * completed task reports success to onComplete. Each of the five flags is read as a JSON string
 * that may list disabled device models. The flag becomes false when the running device matches a
 * listed model and otherwise keeps its RemoteConfigValues default. A null config, an empty value
 * or a parse failure falls back to those defaults.
 */
package com.veltavo.player.remoteconfig

import com.veltavo.player.utils.DeviceInfo
import com.veltavo.player.utils.log.PlayerLogger
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class RemoteConfigRepository(
    private val firebaseManager: RemoteConfigService,
    private val gson: Gson
) : OnCompleteListener<Boolean> {

    companion object {
        private const val CPE3049_FIX_ENABLED = "CPE3049_fix_enabled"
        private const val CPE3470_FIX_ENABLED = "CPE3470_fix_enabled"
        private const val CPE3742_FIX_ENABLED = "CPE3742_fix_enabled"
        private const val CPE3744_FIX_ENABLED = "CPE3744_fix_enabled"
        private const val GENERIC_CODEC_EXCEPTION_FIX_ENABLED = "GENERIC_CODEC_EXCEPTION_fix_enabled"

        /**
         * Source of every fallback value; getDefaultFlag reads its per-flag defaults from here.
         */
        private val defaultConfigs = RemoteConfigValues()
    }

    /**
     * Seeded with loadConfigs() so a first subscriber never waits for a fetch; it must stay
     * declared above configs, which reads it during initialization.
     */
    private val configsSubject: BehaviorSubject<RemoteConfigValues> = BehaviorSubject.createDefault(loadConfigs())

    /**
     * hide() hands out a plain Observable, so callers cannot cast it back to the subject and push
     * values.
     */
    val configs: Observable<RemoteConfigValues> = configsSubject.hide()

    val currentConfigs: RemoteConfigValues
        get() = configsSubject.value ?: defaultConfigs

    private fun loadConfigs(): RemoteConfigValues {
        return mapConfigs(firebaseManager.get())
    }

    override fun onComplete(task: Task<Boolean>) {
        // A failed task emits nothing, so subscribers keep the last snapshot.
        if (task.isSuccessful) {
            val remoteConfig = firebaseManager.get()
            configsSubject.onNext(mapConfigs(remoteConfig))
        }
    }

    private fun mapConfigs(remoteConfig: FirebaseRemoteConfig?): RemoteConfigValues {
        return remoteConfig?.let {
            RemoteConfigValues(
                cpe3049FixEnabled = readFlag(it, CPE3049_FIX_ENABLED),
                cpe3470FixEnabled = readFlag(it, CPE3470_FIX_ENABLED),
                cpe3742FixEnabled = readFlag(it, CPE3742_FIX_ENABLED),
                cpe3744FixEnabled = readFlag(it, CPE3744_FIX_ENABLED),
                genericCodecExceptionFixEnabled = readFlag(it, GENERIC_CODEC_EXCEPTION_FIX_ENABLED)
            )
        } ?: defaultConfigs
    }

    private fun readFlag(remoteConfig: FirebaseRemoteConfig, featureFlagLabel: String): Boolean {
        val defaultValue = getDefaultFlag(featureFlagLabel)
        val jsonConfig = remoteConfig.getString(featureFlagLabel)
        // Only a non-empty value is parsed; an empty one returns the default directly.
        return if (jsonConfig != "") {
            try {
                isDisabledForDevice(jsonConfig, defaultValue)
            } catch (e: Exception) {
                PlayerLogger.debug("Parsing remote config Json file failed. Returning default.")
                defaultValue
            }
        } else defaultValue
    }

    // Returns false when the current device model matches a disabled model, otherwise the default.
    private fun isDisabledForDevice(jsonConfig: String, configDefault: Boolean): Boolean {
        val disabledModels: FeatureFlag? = gson.fromJson(jsonConfig, FeatureFlag::class.java)
        val disabledDeviceModels = disabledModels?.disabledDeviceModels
        return if (disabledDeviceModels != null) {
            // An entry matches when it contains the model as a substring: with model "A10", the
            // list ["SM-A10"] matches and the flag becomes false.
            val disabledModel = disabledDeviceModels.firstOrNull {
                it.contains(DeviceInfo.model)
            }
            if (disabledModel != null) false else configDefault
        } else configDefault
    }

    /**
     * Every key that mapConfigs reads must appear here, because any other label throws
     * IllegalArgumentException, which escapes readFlag.
     */
    private fun getDefaultFlag(featureFlagLabel: String): Boolean =
        when (featureFlagLabel) {
            CPE3744_FIX_ENABLED -> defaultConfigs.cpe3744FixEnabled
            CPE3742_FIX_ENABLED -> defaultConfigs.cpe3742FixEnabled
            CPE3049_FIX_ENABLED -> defaultConfigs.cpe3049FixEnabled
            GENERIC_CODEC_EXCEPTION_FIX_ENABLED -> defaultConfigs.genericCodecExceptionFixEnabled
            CPE3470_FIX_ENABLED -> defaultConfigs.cpe3470FixEnabled
            else -> throw IllegalArgumentException("Attempting to fetch default config value for unknown feature flag label.")
        }
}
