package com.veltavo.tve.extensions

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.ViewGroup

/**
 * The root of the layout the activity set as its content.
 */
fun Activity.contentRootView(): View = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

/**
 * True for an SDK level of Android 11 (R) or later.
 */
fun Int.isAtLeastR(): Boolean = this >= Build.VERSION_CODES.R
