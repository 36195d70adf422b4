// Stand-in for the Cast framework's UIMediaController (play-services-cast-framework is not served):
// binds views to the remote player of the current session; rewind and forward seek it by their
// skip length from the current position, and are described by it.
package com.google.android.gms.cast.framework.media

import android.app.Activity
import android.view.View
import com.google.android.gms.cast.framework.CastContext

class UIMediaController(private val activity: Activity) {
    private val remoteMediaClient: RemoteMediaClient?
        get() = CastContext.getSharedInstance(activity).sessionManager.currentCastSession?.remoteMediaClient

    fun bindViewToRewind(view: View, skipStepMs: Long) {
        view.contentDescription = "Rewind ${skipStepMs / 1000} seconds"
        view.setOnClickListener {
            remoteMediaClient?.let { it.seek(it.approximateStreamPosition - skipStepMs) }
        }
    }

    fun bindViewToForward(view: View, skipStepMs: Long) {
        view.contentDescription = "Forward ${skipStepMs / 1000} seconds"
        view.setOnClickListener {
            remoteMediaClient?.let { it.seek(it.approximateStreamPosition + skipStepMs) }
        }
    }
}
