package extensions

import android.app.Activity
import android.content.Context
import com.veltavo.common.findActivity as findHostActivity

/** The activity behind a context, through any wrappers; null when there is none. */
fun Context.findActivity(): Activity? = findHostActivity()
