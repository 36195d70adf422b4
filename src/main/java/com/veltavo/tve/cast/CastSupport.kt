package com.veltavo.tve.cast

import android.content.Context
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.framework.CastButtonFactory
import com.veltavo.dlfgo.R

/** What a page's player needs for casting: the receiver app's id and a cast button. */
class CastSupport(private val context: Context) {
    val receiverAppId: String?
        get() = context.getString(R.string.cast_receiver_app_id).takeIf { it.isNotBlank() }

    fun createMediaRouteButton(context: Context): MediaRouteButton =
        MediaRouteButton(context).also { CastButtonFactory.setUpMediaRouteButton(context, it) }
}
