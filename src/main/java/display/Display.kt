package display

import android.content.Context
import android.content.res.Configuration

/** True while the screen is in portrait orientation. */
val Context.isPortrait: Boolean
    get() = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
