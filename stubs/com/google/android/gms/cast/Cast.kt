// Stand-in for the Cast SDK's Cast class (play-services-cast is not served): only the callback a
// sender registers to receive messages the receiver sends on a custom namespace.
package com.google.android.gms.cast

object Cast {
    interface MessageReceivedCallback {
        fun onMessageReceived(castDevice: CastDevice, namespace: String, message: String)
    }
}
