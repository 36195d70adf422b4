package com.veltavo.adtech.common.network

/**
 * The device's connection as the connectivity callbacks report it.
 */
sealed class NetworkConnectionState {
    /**
     * A network is up.
     *
     * @property hasInternet the network offers internet access
     * @property isValidated the system checked that the internet access works
     */
    data class ConnectedStatus(
        val hasInternet: Boolean,
        val isValidated: Boolean,
    ) : NetworkConnectionState() {
        /** Connected for requests: the internet access was validated. */
        val isConnected: Boolean
            get() = isValidated
    }

    /** No network is up. */
    data object DisconnectedState : NetworkConnectionState()
}
