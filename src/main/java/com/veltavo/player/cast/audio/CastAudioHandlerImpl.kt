/*
 * Routes audio track observation and selection to one of two track handlers chosen when initialize
 * runs: a custom-message handler over the cast channel, or a CAF handler built from the session
 * manager, event coordinator, status handler and schedulers, both set to the audio track type. The
 * observable properties, setAudioTrack and clear all read the lateinit trackHandler, so initialize
 * must run first or Kotlin throws UninitializedPropertyAccessException.
 */
package com.veltavo.player.cast.audio

import com.veltavo.player.cast.CastEventsCoordinator
import com.veltavo.player.cast.channel.CastChannelHandler
import com.veltavo.player.cast.data.CastTrack
import com.veltavo.player.cast.receiver.RemotePlayerStatusHandler
import com.veltavo.player.cast.utils.CAFTrackHandler
import com.veltavo.player.cast.utils.CustomMessageTrackHandler
import com.veltavo.player.cast.utils.SchedulerProvider
import com.veltavo.player.cast.utils.TrackHandlerBase
import com.veltavo.player.cast.utils.TrackType
import com.google.android.gms.cast.framework.SessionManager
import io.reactivex.Observable

internal class CastAudioHandlerImpl(private val sessionManager: SessionManager,
                           private val statusHandler: RemotePlayerStatusHandler,
                           private val castEventsCoordinator: CastEventsCoordinator,
                           private val schedulerProvider: SchedulerProvider,
                           private val castChannelHandler: CastChannelHandler
) : CastAudioHandler {

    private lateinit var trackHandler: TrackHandlerBase

    private fun initTrackHandler(useCustomMessagingForTrackManagement: Boolean) {
          trackHandler = if(useCustomMessagingForTrackManagement) {
              CustomMessageTrackHandler(castChannelHandler, TrackType.AUDIO_TRACK_TYPE)
          } else {
              CAFTrackHandler(sessionManager,
                        castEventsCoordinator,
                        statusHandler,
                        schedulerProvider,
                        TrackType.AUDIO_TRACK_TYPE
              )
          }
    }

    /**
     * Each access builds a new chain from the current handler; distinctUntilChanged drops a list
     * equal to the one emitted just before it.
     */
    override val observeAvailableAudioTracks: Observable<List<CastTrack>>
        get() = trackHandler
                .tracksPublisher
                .distinctUntilChanged()

    override val observeCurrentAudioTrack: Observable<CastTrack>
        get() = trackHandler
                .selectedTrackPublisher
                .distinctUntilChanged()

    /**
     * Calling this again replaces the handler, but streams already obtained stay bound to the
     * earlier one.
     */
    fun initialize(useCustomMessagingForTrackManagement: Boolean) {
        initTrackHandler(useCustomMessagingForTrackManagement)
    }

    override fun setAudioTrack(languageCode: String?, role: CastTrack.Role) {
        trackHandler.setActiveTrack(languageCode, role)
    }

    fun clear() { trackHandler.clear() }
}
