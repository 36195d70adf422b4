// Stand-in for androidx.mediarouter's MediaRouteButton (androidx.mediarouter is not served): a
// plain view, so the cast button can be handed to the cast code; it holds the route selector the
// cast code sets, and the Cast framework stand-in decides when it shows.
package androidx.mediarouter.app

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.mediarouter.media.MediaRouteSelector

/**
 * Unlike the library's button, this one draws no icon and opens no route dialog.
 */
open class MediaRouteButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {
    var routeSelector: MediaRouteSelector = MediaRouteSelector.Builder().build()
}
