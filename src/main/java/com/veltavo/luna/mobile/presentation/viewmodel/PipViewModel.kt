/*
 * Holds the picture-in-picture state for whoever reads this ViewModel from the activity: one side
 * sets the remote actions and reads whether they are enabled, and the activity applies the actions
 * to its window and writes the flag on each change of mode. Both values start as no
 * picture-in-picture: no actions, and disabled.
 */
package com.veltavo.luna.mobile.presentation.viewmodel

import android.app.RemoteAction
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The activity's picture-in-picture state: whether the window is in picture-in-picture (remote
 * actions are then enabled) and the remote actions its window shows.
 */
class PipViewModel : ViewModel() {
    /**
     * Starts empty, so the activity's first params carry no actions and leave auto-enter off.
     */
    private val remoteActions = MutableLiveData<List<RemoteAction>>(emptyList())
    private val remoteActionsEnabled = MutableLiveData(false)

    fun setRemoteActions(actions: List<RemoteAction>) {
        // LiveData.value must be set on the main thread.
        remoteActions.value = actions
    }

    fun getRemoteActions(): LiveData<List<RemoteAction>> = remoteActions

    /** Told by the activity when it enters (true) or leaves (false) picture-in-picture. */
    fun setRemoteActionsEnabled(enabled: Boolean) {
        remoteActionsEnabled.value = enabled
    }

    fun getRemoteActionsEnabled(): LiveData<Boolean> = remoteActionsEnabled
}
