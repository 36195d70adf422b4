// Stand-in for the Cast SDK's CastDevice (play-services-cast is not served): the receiver device a
// session is connected to, known by its id and the name shown to the user.
package com.google.android.gms.cast

class CastDevice(val deviceId: String, val friendlyName: String) {
    override fun toString(): String = "CastDevice($friendlyName)"
}
