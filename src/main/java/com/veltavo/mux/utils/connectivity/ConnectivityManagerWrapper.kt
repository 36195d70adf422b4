/*
 * After release sets the field to null, getConnectivityManager returns null from then on, and
 * LegacyConnectivity then reports no connection.
 */
package com.veltavo.mux.utils.connectivity

import android.content.Context
import android.net.ConnectivityManager

/** Holds the platform connectivity service until release(); null after it. */
class ConnectivityManagerWrapper(context: Context) {
    /**
     * as? gives null instead of throwing when the service is of another type.
     */
    private var connectivityManager: ConnectivityManager? =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    fun getConnectivityManager(): ConnectivityManager? = connectivityManager

    fun release() {
        connectivityManager = null
    }
}
