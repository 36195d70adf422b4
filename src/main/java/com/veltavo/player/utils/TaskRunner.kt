/*
 * Both methods post through one Handler bound to the main looper. They differ only in whether a
 * caller that is already on the main thread gets its task run inline.
 */
package com.veltavo.player.utils

import android.os.Handler
import android.os.Looper

/**
 * Hands work from player, network and DRM threads over to the main thread, where the player's
 * listeners and state manager live.
 */
object TaskRunner {
    /**
     * The Handler is built on first use and then reused by every call.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Posts the task to the main thread; it always runs later, never inline with the caller.
     */
    fun execute(task: () -> Unit) {
        mainHandler.post(task)
    }

    /**
     * Runs the task at once when already on the main thread, otherwise posts it there.
     */
    fun runOnMainThread(task: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) task() else mainHandler.post(task)
    }
}
