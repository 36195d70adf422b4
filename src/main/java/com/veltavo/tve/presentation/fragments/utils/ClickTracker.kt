package com.veltavo.tve.presentation.fragments.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object ClickTracker {

    /** Closes the keyboard and takes the focus off the view that had it. */
    fun hideKeyboard(view: View, activity: Activity) {
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
        activity.currentFocus?.clearFocus()
    }
}
