/*
 * Passes picture-in-picture remote actions into the PipViewModel scoped to the given store owner,
 * and exposes that view model's remote-actions-enabled LiveData. Both methods get the view model
 * through ViewModelProvider on the same owner, so they reach the same instance.
 */
package com.veltavo.tve.provider

import android.app.RemoteAction
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.veltavo.luna.mobile.presentation.viewmodel.PipViewModel
import com.veltavo.tve.player.helper.RemoteActionsManager

class PipViewModelBridge : RemoteActionsManager {
    override fun setRemoteActions(storeOwner: ViewModelStoreOwner, actions: List<RemoteAction>) {
        ViewModelProvider(storeOwner).get(PipViewModel::class.java).setRemoteActions(actions)
    }

    override fun observeRemoteActionsEnabled(storeOwner: ViewModelStoreOwner): LiveData<Boolean> {
        return ViewModelProvider(storeOwner).get(PipViewModel::class.java).getRemoteActionsEnabled()
    }
}
