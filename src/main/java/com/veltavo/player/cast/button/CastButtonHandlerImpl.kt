/*
 * Limits a MediaRouteButton to routes that offer remote playback or the category derived from the
 * cast app id, then passes the button to the Cast framework's CastButtonFactory to finish its
 * setup.
 */
package com.veltavo.player.cast.button

import android.content.Context
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.media.MediaRouteSelector
import com.veltavo.player.cast.utils.CastAppIdProvider
import com.veltavo.player.cast.utils.log.CLogger
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastButtonFactory

class CastButtonHandlerImpl(
        private val context: Context,
        private val castAppIdProvider: CastAppIdProvider): CastButtonHandler {

    private val logTag: String = CastButtonHandlerImpl::class.java.simpleName

    override fun setupCastButtonView(mediaRouteButton: MediaRouteButton) {
        var namespace: String = ""
        // A failure to resolve the category is logged as a warning and not rethrown, so the button
        // is still set up with the initial namespace value.
        try {
            namespace = CastMediaControlIntent.categoryForCast(castAppIdProvider.getCastAppId())
        } catch (e: Exception) {
            CLogger.w(logTag, e, "Failed to resolve category for cast")
        }

        val builder: MediaRouteSelector.Builder
        builder = MediaRouteSelector.Builder()
            .addControlCategory("android.media.intent.category.REMOTE_PLAYBACK")
            .addControlCategory(namespace)
        val selector = builder.build()
        mediaRouteButton.routeSelector = selector

        // Runs after routeSelector is assigned.
        CastButtonFactory.setUpMediaRouteButton(context, mediaRouteButton)
    }
}
