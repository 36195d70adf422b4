// Stand-in for androidx.mediarouter's MediaRouteButton (androidx.mediarouter is not served): a
// plain view, so the cast button can be handed to the cast code; with no media router behind it,
// it shows no routes.
package androidx.mediarouter.app

import android.content.Context
import android.util.AttributeSet
import android.view.View

open class MediaRouteButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs)
