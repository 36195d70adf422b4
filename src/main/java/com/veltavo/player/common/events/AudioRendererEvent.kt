package com.veltavo.player.common.events

import com.veltavo.player.common.core.AudioCodec

/**
 * Parent for events posted by the audio rendering pipeline in the player.
 *
 * Audio events that subclass this are used to convey specific audio pipeline information to
 * interested parties.
 *
 * @see AudioBitrateChangeEvent
 * @see AudioCodecChangeEvent
 */
sealed class AudioRendererEvent : SessionAware() {

    /**
     * This event is sent when a change in the audio bitrate is detected. Please note,
     * it is up to value of [audioBitrate] to determine if the value is valid.
     *
     * @param audioBitrate The audio bitrate in bits/sec.
     */
    data class AudioBitrateChangeEvent(
        public val audioBitrate: Int
    ) : AudioRendererEvent()

    /**
     * This event is sent when a change in the audio codec is detected.
     *
     * @param audioCodec The audio codec format.
     */
    data class AudioCodecChangeEvent(val audioCodec: String, val mappedAudioCodec: AudioCodec) : AudioRendererEvent()
}
