// Stand-in for the Cast framework's CastButtonFactory (play-services-cast-framework is not served):
// with no Cast context and no media router behind the button, setting it up leaves it hidden.
package com.google.android.gms.cast.framework

import android.content.Context
import android.view.View
import androidx.mediarouter.app.MediaRouteButton

object CastButtonFactory {
    @JvmStatic
    fun setUpMediaRouteButton(context: Context, mediaRouteButton: MediaRouteButton?) {
        mediaRouteButton?.visibility = View.GONE
    }
}
