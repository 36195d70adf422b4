/*
 * Tracks media volume as a fraction of the music stream's maximum. A BehaviorSubject seeded at
 * construction holds the last value. While observing, a ContentObserver on all system settings
 * rereads the volume and emits only when it differs. Repeated start or stop calls do nothing.
 */
package com.veltavo.player.utils

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Follows the device's media volume: between [start] and [stop] every change of the music
 * stream's volume is emitted on [volumeChanges] as a fraction of the maximum (0 = muted).
 */
class ApplicationInfoHelper(context: Context) {

    private val appContext = context.applicationContext
    private val audioManager = appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val volumeSubject = BehaviorSubject.createDefault(readVolume())

    /**
     * The Handler is bound to the main looper, so onChange runs on the main thread and emissions
     * reach subscribers there.
     */
    private val settingsObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            val current = readVolume()
            // Any system setting change triggers a reread; comparing against the last emitted
            // value filters out changes unrelated to volume.
            if (current != volumeSubject.value) volumeSubject.onNext(current)
        }
    }
    private var observing = false

    /** Current media volume as a fraction of the maximum. */
    val volume: Float get() = readVolume()

    /**
     * Uses an exact comparison with 0f; readVolume also gives 0 when the maximum is 0 or negative,
     * so such devices read as muted.
     */
    val muted: Boolean get() = volume == 0f

    fun volumeChanges(): Observable<Float> = volumeSubject.hide()

    fun start() {
        if (observing) return
        observing = true
        appContext.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver)
    }

    fun stop() {
        if (!observing) return
        observing = false
        appContext.contentResolver.unregisterContentObserver(settingsObserver)
    }

    private fun readVolume(): Float {
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        return if (max <= 0) 0f else audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / max
    }
}
