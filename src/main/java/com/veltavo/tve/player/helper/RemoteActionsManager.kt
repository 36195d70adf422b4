/*
 * Contract for setting the Android RemoteAction list for a ViewModelStoreOwner, and for observing
 * as LiveData whether remote actions are enabled.
 */
package com.veltavo.tve.player.helper

import android.app.RemoteAction
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.LiveData

interface RemoteActionsManager {
    fun setRemoteActions(
        storeOwner: ViewModelStoreOwner,
        actions: List<RemoteAction>
    )

    fun observeRemoteActionsEnabled(storeOwner: ViewModelStoreOwner): LiveData<Boolean>
}
