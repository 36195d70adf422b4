// Stand-in for the Cast framework's SessionManager (play-services-cast-framework is not served).
// There is no route dialog: [startSession] connects to a device as choosing it in the dialog
// would, and [endCurrentSession] ends the session; listeners get the framework's callbacks in the
// framework's order, and the cast state follows. The session's media notification shows once its
// receiver has media loaded, and goes with the session.
package com.google.android.gms.cast.framework

import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.framework.media.RemoteMediaClient

class SessionManager internal constructor(private val castContext: CastContext) {
    private val listeners = mutableListOf<SessionManagerListener<CastSession>>()
    private var sessionCount = 0

    var currentCastSession: CastSession? = null
        private set

    /**
     * The sessionClass argument is ignored; the framework delivers only sessions of that class,
     * and here every session is a CastSession.
     */
    fun addSessionManagerListener(listener: SessionManagerListener<CastSession>, sessionClass: Class<CastSession>) {
        if (listener !in listeners) listeners.add(listener)
    }

    fun removeSessionManagerListener(listener: SessionManagerListener<CastSession>, sessionClass: Class<CastSession>) {
        listeners.remove(listener)
    }

    fun startSession(device: CastDevice) {
        endCurrentSession(true)
        val session = CastSession(device, "session-${++sessionCount}")
        castContext.updateCastState(CastState.CONNECTING)
        listeners.toList().forEach { it.onSessionStarting(session) }
        session.isConnected = true
        session.remoteMediaClient.registerCallback(object : RemoteMediaClient.Callback() {
            override fun onMetadataUpdated() = castContext.mediaNotification.show(session)
        })
        currentCastSession = session
        castContext.updateCastState(CastState.CONNECTED)
        listeners.toList().forEach { it.onSessionStarted(session, session.sessionId) }
    }

    fun endCurrentSession(stopCasting: Boolean) {
        val session = currentCastSession ?: return
        listeners.toList().forEach { it.onSessionEnding(session) }
        if (stopCasting) session.remoteMediaClient.stop()
        session.isConnected = false
        castContext.mediaNotification.hide()
        currentCastSession = null
        castContext.updateCastState(CastState.NOT_CONNECTED)
        listeners.toList().forEach { it.onSessionEnded(session, 0) }
    }
}
