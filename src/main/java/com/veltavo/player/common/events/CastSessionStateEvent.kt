package com.veltavo.player.common.events

/**
 * Sealed Class representings the state of the Chromecast Session
 */
sealed class CastSessionStateEvent : SessionAware() {

    /**
     * Session is starting
     */
    class CastSessionStartingEvent : CastSessionStateEvent()

    /**
     * Session is started
     */
    class CastSessionStartedStateEvent : CastSessionStateEvent()

    /**
     * Session is ending
     */
    class CastSessionEndingEvent : CastSessionStateEvent()

    /**
     * Session is ended
     */
    class CastSessionEndedStateEvent : CastSessionStateEvent()
}
