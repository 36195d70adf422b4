/*
 * receiverAppId is nullable, so callers must cope with its absence before building a cast session.
 */
package com.veltavo.tve.cast

import android.content.Context
import androidx.mediarouter.app.MediaRouteButton

/** What a page's player needs for casting: the receiver app's id and a cast button. */
interface CastSupport {
    val receiverAppId: String?
    fun createMediaRouteButton(context: Context): MediaRouteButton
}
