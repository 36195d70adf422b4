/*
 * Snapshots the login state once per call.
 */
package com.veltavo.tve.domain.usecases

import com.veltavo.luna.LunaSDK

/** The state of this device's user: whether they are signed in (with a TV provider) now. */
class DeviceInfoUseCase(private val lunaSdk: LunaSDK) {

    class DeviceInfo(private val authenticated: Boolean) {
        fun isAuthenticated(): Boolean = authenticated
    }

    /**
     * blockingFirst holds the calling thread until the login feature emits its first state, then
     * reads isLoggedIn from it.
     */
    fun execute(): DeviceInfo =
        DeviceInfo(lunaSdk.getLoginFeature().observeLoginState().blockingFirst().isLoggedIn())
}
