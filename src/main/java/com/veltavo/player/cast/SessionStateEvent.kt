/*
 * Closed set of session states, so handlers can match every case exhaustively.
 */
package com.veltavo.player.cast

/**
 * State of the cast session as the cast framework reports it.
 */
sealed class SessionStateEvent {
    class Connecting : SessionStateEvent()
    class Connected : SessionStateEvent()
    class NotConnected : SessionStateEvent()
    class NoDevicesAvailable : SessionStateEvent()
}
