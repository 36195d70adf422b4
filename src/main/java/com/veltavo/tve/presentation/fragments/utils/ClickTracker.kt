/*
 * Logging and keyboard helpers for views; both take the activity from the caller and keep no
 * state.
 */
package com.veltavo.tve.presentation.fragments.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object ClickTracker {

    /** Reports a click on a view by its resource name and the screen it is on. */
    fun trackClick(view: View, activity: Activity?) {
        // A view with an id logs its entry name, e.g. play_button; one without an id logs its
        // class, e.g. Button.
        val name = if (view.id != View.NO_ID) view.resources.getResourceEntryName(view.id) else view.javaClass.simpleName
        logging.Logger.debug("click %s on %s", name, activity?.javaClass?.simpleName)
    }

    /** Closes the keyboard and takes the focus off the view that had it. */
    fun hideKeyboard(view: View, activity: Activity) {
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
        activity.currentFocus?.clearFocus()
    }
}
