/*
 * Decides which connection states count as online, for the restart trigger built in
 * connectionChanges.
 */
package com.veltavo.adtech.common.network

import io.reactivex.functions.Predicate

/**
 * Non-ConnectedStatus states fail; connected without internet also fails.
 */
internal object ConnectedStatePredicate : Predicate<NetworkConnectionState> {

    /**
     * Both flags are required, so a ConnectedStatus with isConnected false fails even when
     * hasInternet is true.
     */
    override fun test(networkConnectionState: NetworkConnectionState): Boolean =
        networkConnectionState is NetworkConnectionState.ConnectedStatus &&
                networkConnectionState.isConnected &&
                networkConnectionState.hasInternet

}
