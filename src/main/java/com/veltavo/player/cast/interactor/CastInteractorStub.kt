/*
 * No-op implementation of the combined interface that matches its log message: every command,
 * setter and lifecycle call only writes a debug line, each stream is an empty Observable and each
 * query returns false. A caller can use it in place of a real interactor, but it will never
 * receive events, tracks or state.
 */
package com.veltavo.player.cast.interactor

import androidx.mediarouter.app.MediaRouteButton
import com.veltavo.player.cast.channel.CastChannelMessage
import com.veltavo.player.cast.channel.CastChannelOnMessageListener
import com.veltavo.player.cast.data.CastConnectionMetadata
import com.veltavo.player.cast.data.CastContentData
import com.veltavo.player.cast.data.CastTrack
import com.veltavo.player.cast.events.CastEvent
import com.veltavo.player.cast.state.CastState
import com.veltavo.player.cast.utils.log.CLogger
import io.reactivex.Observable

internal class CastInteractorStub : CastInteractor {
    override fun initialize(
        castConnectionMetadata: CastConnectionMetadata?,
        useCustomMessagingForTrackManagement: Boolean
    ) {
        // Nothing is set up here, so release has nothing to undo, and calls can come in any order.
        CLogger.d("Cast SDK not available.")
    }

    /**
     * Each read builds a new empty Observable, so subscribers get onComplete straight away and
     * never any item.
     */
    override val observeAvailableAudioTracks: Observable<List<CastTrack>>
        get() = Observable.empty()

    override val observeCurrentAudioTrack: Observable<CastTrack>
        get() = Observable.empty()

    override val observeSelectedCaptionTrack: Observable<CastTrack>
        get() = Observable.empty()

    override val observeAvailableCaptionTracks: Observable<List<CastTrack>>
        get() = Observable.empty()

    override fun addExtraCustomData(extraCustomData: Map<String, Any>) {
        CLogger.d("Cast SDK not available.")
    }

    override fun release() {
        CLogger.d("Cast SDK not available.")
    }

    /**
     * Unlike the track properties, the two stream methods also log on every call before they
     * return an empty Observable.
     */
    override fun observeCastEvents(): Observable<CastEvent> {
        CLogger.d("Cast SDK not available.")
        return Observable.empty()
    }

    override fun observeCastState(): Observable<CastState> {
        CLogger.d("Cast SDK not available.")
        return Observable.empty()
    }

    /**
     * The passed button is left unconfigured.
     */
    override fun setupCastButtonView(mediaRouteButton: MediaRouteButton) {
        CLogger.d("Cast SDK not available.")
    }

    /**
     * Unlike isCastPlaying and isPlayingAd, this returns false without writing a log line.
     */
    override fun isCasting(): Boolean
        = false

    override fun isCastPlaying(): Boolean
        {
            CLogger.d("Cast SDK not available.")
            return false
        }

    override fun isPlayingAd(): Boolean
        {
            CLogger.d("Cast SDK not available.")
            return false
        }

    override fun pauseCast() {
            CLogger.d("Cast SDK not available.")
        }

    override fun playCast() {
        CLogger.d("Cast SDK not available.")
    }

    override fun seekCastTo(positionMs: Long) {
            CLogger.d("Cast SDK not available.")
        }

    override fun stopCast() {
        CLogger.d("Cast SDK not available.")
    }

    /**
     * The content data is dropped, so no load happens.
     */
    override fun load(castContentData: CastContentData) {
        CLogger.d("Cast SDK not available.")
    }

    override fun sendMessage(message: CastChannelMessage) {
        CLogger.d("Cast SDK not available.")
    }

    /**
     * Listeners are not kept, so removeOnMessageListener below has nothing to remove and no
     * message ever reaches them.
     */
    override fun addOnMessageListener(namespace: String, onMessageListener: CastChannelOnMessageListener) {
        CLogger.d("Cast SDK not available.")
    }

    override fun removeOnMessageListener(namespace: String, onMessageListener: CastChannelOnMessageListener) {
        CLogger.d("Cast SDK not available.")
    }

    /**
     * A null language code and any role are handled the same way, with only the log line.
     */
    override fun setCaptionTrack(languageCode: String?, role: CastTrack.Role) {
        CLogger.d("Cast SDK not available.")
    }

    override fun setAudioTrack(languageCode: String?, role: CastTrack.Role) {
        CLogger.d("Cast SDK not available.")
    }
}
