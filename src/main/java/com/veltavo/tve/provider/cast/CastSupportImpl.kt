/*
 * Supplies cast setup from app resources and the cast framework.
 */
package com.veltavo.tve.provider.cast

import android.content.Context
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.framework.CastButtonFactory
import com.veltavo.dlfgo.R
import com.veltavo.tve.cast.CastSupport

/** The receiver app id is the app's setting; the button is the cast framework's route button. */
class CastSupportImpl(private val context: Context) : CastSupport {
    override val receiverAppId: String?
        get() = context.getString(R.string.cast_receiver_app_id).takeIf { it.isNotBlank() }

    /**
     * Both the button and its set-up use the context passed here, not the one held by the class.
     */
    override fun createMediaRouteButton(context: Context): MediaRouteButton =
        MediaRouteButton(context).also { CastButtonFactory.setUpMediaRouteButton(context, it) }
}
