/*
 * Sends messages to Timber under the Mux tag whenever the level set by configure lets them
 * through.
 */
package com.veltavo.mux.log

import okhttp3.logging.HttpLoggingInterceptor
import timber.log.Timber

/** The Mux plugin's log, also the HTTP log of its beacons; lines below the configured level are dropped. */
object MuxLogger : HttpLoggingInterceptor.Logger {
    /**
     * The order matters: with WARN, warn and error lines pass and debug lines are dropped, while
     * NONE drops all of them.
     */
    enum class Level { NONE, ERROR, WARN, DEBUG }

    private const val TAG = "Mux"

    @Volatile
    private var level: Level = Level.WARN

    fun configure(level: Level) {
        this.level = level
    }

    /**
     * HTTP log lines from the interceptor count as debug lines.
     */
    override fun log(message: String) = debug(message)

    fun debug(message: String) {
        if (level >= Level.DEBUG) Timber.tag(TAG).d(message)
    }

    fun warn(message: String) {
        if (level >= Level.WARN) Timber.tag(TAG).w(message)
    }

    fun error(throwable: Throwable) {
        if (level >= Level.ERROR) Timber.tag(TAG).e(throwable)
    }
}
