/*
 * The defaults use compile-time constants and read android.os.Build at construction, so
 * BuildInformation() describes the running build and device while other code can pass any values.
 */
package com.veltavo.tve.data.model

import android.os.Build

/**
 * What this build of the app and the device it runs on are: the app's id, version and brand flavour
 * as built, and the device's maker, model and Android version as it reports them.
 */
data class BuildInformation(
    val applicationID: String = APPLICATION_ID,
    val versionName: String = VERSION_NAME,
    val flavorNetwork: String = FLAVOR_NETWORK,
    val debug: Boolean = false,
    val versionRelease: String = Build.VERSION.RELEASE.orEmpty(),
    val versionSDKInt: Int = Build.VERSION.SDK_INT,
    val manufacturer: String? = Build.MANUFACTURER,
    val model: String? = Build.MODEL,
) {
    /**
     * These constants are fixed strings and are not read from the installed package.
     */
    companion object {
        const val APPLICATION_ID = "com.veltavo.dlfgo"
        const val VERSION_NAME = "3.56.0"
        /** The network (brand) flavour the app is built as. */
        const val FLAVOR_NETWORK = "tve"
    }
}
