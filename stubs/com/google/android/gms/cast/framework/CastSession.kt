// Stand-in for the Cast framework's CastSession (play-services-cast-framework is not served): the
// session with one receiver device. Messages sent on a custom namespace are recorded in [sentMessages];
// [receiveMessage] hands a receiver message to the callback registered for its namespace.
package com.google.android.gms.cast.framework

import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.framework.media.RemoteMediaClient

class CastSession internal constructor(val castDevice: CastDevice, val sessionId: String) {
    val remoteMediaClient: RemoteMediaClient = RemoteMediaClient()

    var isConnected: Boolean = false
        internal set

    private val messageCallbacks = mutableMapOf<String, Cast.MessageReceivedCallback>()

    /** Namespace and message of every message the sender sent, in order. */
    val sentMessages: MutableList<Pair<String, String>> = mutableListOf()

    fun setMessageReceivedCallbacks(namespace: String, callbacks: Cast.MessageReceivedCallback) {
        messageCallbacks[namespace] = callbacks
    }

    fun removeMessageReceivedCallbacks(namespace: String) {
        messageCallbacks.remove(namespace)
    }

    /**
     * Records the message even when the session is not connected, and returns nothing, while the
     * framework's sendMessage returns a PendingResult for its delivery.
     */
    fun sendMessage(namespace: String, message: String) {
        sentMessages.add(namespace to message)
    }

    /** The receiver sends [message] on [namespace]; false when no callback listens there. */
    fun receiveMessage(namespace: String, message: String): Boolean {
        val callback = messageCallbacks[namespace] ?: return false
        callback.onMessageReceived(castDevice, namespace, message)
        return true
    }
}
