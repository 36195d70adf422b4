/*
 * Groups the six streams a cast session publishes: session state, remote player events, and the
 * available and selected audio and text tracks. Implementations without casting may return streams
 * that never emit, as CastSenderControllerStub does.
 */
package com.veltavo.player.cast

import io.reactivex.Observable

/**
 * Event streams of a cast session, read by the player's event hub.
 */
interface CastEventConsumer {
    val sessionStateObservable: Observable<SessionStateEvent>
    val castRemotePlayerEventObservable: Observable<CastRemotePlayerEvent>
    val castAvailableAudioTracksObservable: Observable<CastAvailableAudioTracksChangeEvent>
    val castAvailableTextTracksObservable: Observable<CastAvailableTextTracksChangeEvent>
    val castSelectedTextTrackObservable: Observable<CastSelectedTextTrackChangeEvent>
    val castSelectedAudioTrackObservable: Observable<CastSelectedAudioTrackChangeEvent>
}
