/*
 * Keeps message listeners grouped by Cast namespace and forwards each message from the current
 * Cast session to the listeners of that namespace. Listeners are reached only after
 * registerToReceiver has attached this handler for every namespace known at that moment, so it
 * must run after listeners are added. unregisterFromReceiver detaches the same namespaces.
 * Registering, sending and unregistering do nothing while no session is current.
 */
package com.veltavo.player.cast.channel

import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.framework.SessionManager
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

internal class CastChannelHandler(
    private val sessionManager: SessionManager
) : Cast.MessageReceivedCallback, CastChannel {

    /**
     * A namespace stays a key after its last listener is removed, so register and unregister still
     * cover it.
     */
    private val namespaceToListenersMap: ConcurrentMap<String, MutableList<CastChannelOnMessageListener>> =
        ConcurrentHashMap()

    override fun addOnMessageListener(namespace: String, onMessageListener: CastChannelOnMessageListener) {
        var list = namespaceToListenersMap[namespace]
        if (list == null) {
            list = ArrayList()
            namespaceToListenersMap[namespace] = list
        }
        list.add(onMessageListener)
    }

    override fun onMessageReceived(device: CastDevice, namespace: String, message: String) {
        // A message for a namespace that never had a listener is dropped.
        namespaceToListenersMap[namespace]?.forEach {
            it.onMessage(device, CastChannelMessage(namespace, message))
        }
    }

    fun registerToReceiver() {
        namespaceToListenersMap.keys.forEach {
            sessionManager.currentCastSession?.setMessageReceivedCallbacks(it, this)
        }
    }

    override fun removeOnMessageListener(namespace: String, onMessageListener: CastChannelOnMessageListener) {
        namespaceToListenersMap[namespace]?.remove(onMessageListener)
    }

    override fun sendMessage(message: CastChannelMessage) {
        sessionManager.currentCastSession?.sendMessage(message.namespace, message.message)
    }

    fun unregisterFromReceiver() {
        namespaceToListenersMap.keys.forEach {
            sessionManager.currentCastSession?.removeMessageReceivedCallbacks(it)
        }
    }
}
