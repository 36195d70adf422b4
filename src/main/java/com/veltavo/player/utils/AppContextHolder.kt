/*
 * Manages media audio focus for playback. One focus request for full gain with media usage and
 * movie content attributes is built at construction. It is reused for both requesting and
 * abandoning. The last focus change reported by the system is kept so that a repeat request can be
 * skipped while focus is held.
 */
package com.veltavo.player.utils

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import com.veltavo.player.utils.log.PlayerLogger

internal class AppContextHolder(context: Context) : AudioManager.OnAudioFocusChangeListener {
    private var audioManager: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var focusRequest: AudioFocusRequestCompat
    /**
     * Holds the last value passed to onAudioFocusChange, or 0 after construction and after
     * abandonAudioFocus.
     */
    private var focusState: Int = 0

    init {
        // The no-argument Handler binds to the constructing thread's Looper. Focus callbacks
        // arrive on that thread, and construction needs a thread that has a Looper.
        focusRequest = AudioFocusRequestCompat.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(AudioAttributesCompat.Builder().apply {
                    setUsage(AudioAttributesCompat.USAGE_MEDIA)
                    setContentType(AudioAttributesCompat.CONTENT_TYPE_MOVIE)
                }.build())
                .setOnAudioFocusChangeListener(this, Handler())
                .build()
    }

    internal fun abandonAudioFocus() {
        val result = AudioManagerCompat.abandonAudioFocusRequest(audioManager, focusRequest)
        // The reset makes the next requestAudioFocus send a new request, even if the last callback
        // reported a gain.
        focusState = 0
        PlayerLogger.debug("Abandon audio focus request result: $result")
    }

    internal fun requestAudioFocus() {
        // focusState changes through onAudioFocusChange and is reset to 0 on abandon, so the first
        // call after construction or abandon always sends a request.
        if (focusState == AudioManager.AUDIOFOCUS_GAIN) return

        val result = AudioManagerCompat.requestAudioFocus(audioManager, focusRequest)
        PlayerLogger.debug("Audio focus request result: $result")
    }

    override fun onAudioFocusChange(focusChange: Int) {
        // Any change, including a loss, replaces the stored state. Only a stored AUDIOFOCUS_GAIN
        // makes requestAudioFocus skip its request.
        focusState = focusChange
    }
}
