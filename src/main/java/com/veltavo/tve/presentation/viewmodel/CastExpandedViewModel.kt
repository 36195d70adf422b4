/*
 * Tracks whether the cast receiver is playing a live stream. attach hooks one callback onto the
 * current session's remote media client, and every status or metadata update reads the flag again
 * into LiveData, which starts false. onRetry attaches again for a new session; onCleared unhooks.
 */
package com.veltavo.tve.presentation.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.veltavo.luna.presentation.dialog.DialogHelper
import org.koin.androidx.viewmodel.dsl.viewModelOf
import org.koin.dsl.module

/**
 * State of the cast expanded controller: whether the media on the receiver is a live stream, read
 * from the current cast session's remote player.
 */
class CastExpandedViewModel(context: Context) : ViewModel() {
    private val sessionManager = CastContext.getSharedInstance(context).sessionManager
    private val liveStatus = MutableLiveData(false)
    private var client: RemoteMediaClient? = null

    private val callback = object : RemoteMediaClient.Callback() {
        override fun onStatusUpdated() = updateLiveStatus()
        override fun onMetadataUpdated() = updateLiveStatus()
    }

    init {
        attach()
    }

    fun getLiveStatus(): LiveData<Boolean> = liveStatus

    /**
     * Reads the current session again, e.g. after an error or a session change.
     */
    fun onRetry() {
        attach()
    }

    private fun attach() {
        // Unhooking the old client first keeps the callback on at most one client; with no session
        // the client becomes null and live reads false.
        client?.unregisterCallback(callback)
        client = sessionManager.currentCastSession?.remoteMediaClient?.also { it.registerCallback(callback) }
        updateLiveStatus()
    }

    private fun updateLiveStatus() {
        val isLive = client?.isLiveStream ?: false
        // Observers are told only of real changes.
        if (liveStatus.value != isLive) liveStatus.value = isLive
    }

    override fun onCleared() {
        client?.unregisterCallback(callback)
        client = null
    }
}

/**
 * What the cast expanded controller takes from the app's container.
 */
val castExpandedModule = module {
    // Builds the view model by its constructor, so the container must provide a Context; each
    // DialogHelper request gets a new instance.
    viewModelOf(::CastExpandedViewModel)
    factory { DialogHelper() }
}
