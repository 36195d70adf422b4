// Stand-in for the Cast framework's CastButtonFactory (play-services-cast-framework is not served).
// Until the cast code has created the CastContext the button stays hidden. After that it shows
// while a receiver is in reach, described by the connection's state as the route button is, and a
// click stands in for the route dialog: it connects to the stand-in's receiver, or ends the session
// when one is connected.
package com.google.android.gms.cast.framework

import android.content.Context
import android.view.Menu
import android.view.View
import androidx.mediarouter.app.MediaRouteButton

object CastButtonFactory {
    @JvmStatic
    fun setUpMediaRouteButton(context: Context, mediaRouteButton: MediaRouteButton?) {
        mediaRouteButton ?: return
        // This leaves routeSelector untouched, whereas the SDK sets the button's selector from the
        // CastContext.
        val castContext = CastContext.sharedInstanceOrNull
        if (castContext == null) {
            mediaRouteButton.visibility = View.GONE
            return
        }
        val update = CastStateListener { state ->
            mediaRouteButton.visibility = if (state == CastState.NO_DEVICES_AVAILABLE) View.GONE else View.VISIBLE
            mediaRouteButton.contentDescription = if (state == CastState.CONNECTED) "Cast button. Connected" else "Cast button. Disconnected"
        }
        update.onCastStateChanged(castContext.castState)
        castContext.addCastStateListener(update)
        mediaRouteButton.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) = Unit
            override fun onViewDetachedFromWindow(view: View) = castContext.removeCastStateListener(update)
        })
        mediaRouteButton.setOnClickListener {
            val sessionManager = castContext.sessionManager
            if (sessionManager.currentCastSession != null) {
                sessionManager.endCurrentSession(true)
            } else {
                sessionManager.startSession(castContext.device)
            }
        }
    }

    @JvmStatic
    fun setUpMediaRouteButton(context: Context, menu: Menu, menuResourceId: Int) {
        val item = menu.findItem(menuResourceId)
            ?: throw IllegalArgumentException("menu doesn't contain a menu item whose ID is $menuResourceId")
        // This only sets visibility; the SDK sets the route selector on the item's
        // MediaRouteActionProvider and throws if the item has none.
        item.isVisible = CastContext.sharedInstanceOrNull?.let { it.castState != CastState.NO_DEVICES_AVAILABLE } ?: false
    }
}
