/*
 * Routes caption track observation and selection to one of two track handlers chosen when
 * initialize runs: a custom-message handler over the cast channel, or a CAF handler built from the
 * session manager, event coordinator, status handler and schedulers, both set to the text track
 * type. The observable properties, setCaptionTrack and clear all read the lateinit trackHandler,
 * so initialize must come first or Kotlin throws UninitializedPropertyAccessException.
 */
package com.veltavo.player.cast.captions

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

internal class CastCaptionHandlerImpl(private val sessionManager: SessionManager,
                             private val statusHandler: RemotePlayerStatusHandler,
                             private val castEventsCoordinator: CastEventsCoordinator,
                             private val schedulerProvider: SchedulerProvider,
                             private val castChannelHandler: CastChannelHandler
): CastCaptionHandler {

    private lateinit var trackHandler: TrackHandlerBase

    private fun initTrackHandler(useCustomMessagingForTrackManagement: Boolean) {
        trackHandler = if(useCustomMessagingForTrackManagement) {
            CustomMessageTrackHandler(castChannelHandler, TrackType.TEXT_TRACK_TYPE)
        } else {
            CAFTrackHandler(sessionManager,
                    castEventsCoordinator,
                    statusHandler,
                    schedulerProvider,
                    TrackType.TEXT_TRACK_TYPE
            )
        }

    }

    override val observeAvailableCaptionTracks: Observable<List<CastTrack>>
        get() = trackHandler.tracksPublisher
            .distinctUntilChanged()

    /**
     * Evaluated on each access, so it follows whichever handler is current; repeated equal
     * selections are dropped.
     */
    override val observeSelectedCaptionTrack: Observable<CastTrack>
        get() = trackHandler.selectedTrackPublisher
            .distinctUntilChanged()

    /**
     * Re-running this swaps the handler; earlier subscriptions keep the old one.
     */
    fun initialize(useCustomMessagingForTrackManagement: Boolean) {
        initTrackHandler(useCustomMessagingForTrackManagement)
    }

    override fun setCaptionTrack(languageCode: String?, role: CastTrack.Role) {
        trackHandler.setActiveTrack(languageCode, role)
    }

    fun clear() { trackHandler.clear() }
}
