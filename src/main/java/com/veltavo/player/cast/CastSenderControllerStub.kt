/*
 * Implements RemotePlayer with nothing behind it: set-up and tear-down do nothing, isCasting
 * always answers false, and every event getter returns a stream that never emits. Because commands
 * are forwarded only while isCasting is true, the command methods are not reached. The silent
 * streams let subscribers attach without special cases.
 */
package com.veltavo.player.cast

import com.veltavo.player.castsender.StubPlayerEventBus
import com.veltavo.player.common.events.OverlayEventConsumer
import com.veltavo.player.common.events.PlayerEventConsumer
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.userpreferences.PlayerUserPreferencesData
import com.veltavo.player.tracks.TrackSelectionCallback
import io.reactivex.Observable

/**
 * The remote player of a player built without casting: it never has a cast session, so the local
 * player keeps every command and its event streams stay silent.
 */
class CastSenderControllerStub : RemotePlayer {

    /**
     * Built once per instance, so every getCastEvents call returns the same streams;
     * Observable.never emits no item, error or completion, so subscriptions stay open until
     * disposed.
     */
    private val castEvents = object : CastEventConsumer {
        override val sessionStateObservable: Observable<SessionStateEvent> = Observable.never()
        override val castRemotePlayerEventObservable: Observable<CastRemotePlayerEvent> = Observable.never()
        override val castAvailableAudioTracksObservable: Observable<CastAvailableAudioTracksChangeEvent> = Observable.never()
        override val castAvailableTextTracksObservable: Observable<CastAvailableTextTracksChangeEvent> = Observable.never()
        override val castSelectedTextTrackObservable: Observable<CastSelectedTextTrackChangeEvent> = Observable.never()
        override val castSelectedAudioTrackObservable: Observable<CastSelectedAudioTrackChangeEvent> = Observable.never()
    }

    override fun init(receiverId: String, useCustomMessagingForTrackManagement: Boolean) = Unit

    override fun destroy() = Unit

    override fun getCastEvents(): CastEventConsumer = castEvents

    /**
     * One silent bus serves as both the player and the overlay event consumer.
     */
    private val stubEvents = StubPlayerEventBus()

    override fun getEvents(): PlayerEventConsumer = stubEvents

    override fun getOverlayEvents(): OverlayEventConsumer = stubEvents

    /**
     * A track selection callback whose body ignores every selection.
     */
    override fun getTrackControls(): TrackSelectionCallback = TrackSelectionCallback { }

    /**
     * Always false, which keeps playback on the local player.
     */
    override fun isCasting(): Boolean = false

    // Without a cast session the player never forwards commands here; they are ignored.
    override fun load(contentMetadata: ContentMetadata, autoPlay: Boolean) = Unit
    override fun play() = Unit
    override fun pause() = Unit
    override fun stop() = Unit
    override fun reload() = Unit
    override fun seek(position: PlaybackPosition) = Unit
    override fun skip(skipDurationMs: Long) = Unit
    override fun skipStart(skipDurationMs: Long) = Unit
    override fun skipStop(cancelled: Boolean) = Unit
    override fun updatePlayerUserPreferencesData(playerUserPreferencesData: PlayerUserPreferencesData) = Unit
    override fun setPictureInPictureModeEnabled(isPipOn: Boolean) = Unit
}
