/*
 * Holds one ConnectivityProvider, fixed at construction and exposed read-only.
 */
package com.veltavo.player.utils.connectivity

class ConnectivityProviderHolder(
    val connectivityProvider: ConnectivityProvider
)
