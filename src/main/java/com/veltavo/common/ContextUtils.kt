package com.veltavo.common

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View

object ContextUtils {

    /** The activity a view is shown in, through any context wrappers; null when there is none. */
    fun getActivity(view: View): Activity? = view.context.findActivity()
}

fun Context.findActivity(): Activity? {
    var current: Context? = this
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}

fun View.getActivity(): Activity? = context.findActivity()
