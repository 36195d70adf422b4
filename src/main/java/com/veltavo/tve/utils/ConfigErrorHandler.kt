/*
 * Turns a config load failure into an error log and a failed Single. The ConfigLoadException keeps
 * the cause and repeats the cause's message in its own.
 */
package com.veltavo.tve.utils

import io.reactivex.Single
import kotlinx.serialization.json.JsonObject
import timber.log.Timber

/** The app config could not be loaded: the session start fails with this, naming the cause. */
class ConfigLoadException(cause: Throwable) : Exception("The app's config could not be loaded: ${cause.message}", cause)

object ConfigErrorHandler {
    /** Logs the failed config load and fails the session start with a [ConfigLoadException]. */
    fun handleError(error: Throwable): Single<JsonObject> {
        Timber.e(error, "Config load failed")
        // It returns an error Single rather than throwing, so it fits where an Rx chain expects a
        // Single.
        return Single.error(ConfigLoadException(error))
    }
}
