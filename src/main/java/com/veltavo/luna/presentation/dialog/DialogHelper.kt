/*
 * Shows an AlertDialog whose buttons answer through a PendingResult made by the host activity, so
 * the answer reaches onActivityResult just as a launched activity's result would. DialogHost wraps
 * that activity; ActivityHost is its one kind.
 */
package com.veltavo.luna.presentation.dialog

import android.app.Activity
import android.content.Intent
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/**
 * Shows the app's message dialogs. The button the user picks comes back to the host as an
 * activity result for [requestCode]: RESULT_OK for the positive button, RESULT_CANCELED otherwise
 * (read it with [DialogUtils.handleActivityResult]).
 */
class DialogHelper {

    sealed class DialogHost {
        abstract val activity: Activity

        class ActivityHost(override val activity: Activity) : DialogHost()
    }

    fun showDialog(
        host: DialogHost,
        requestCode: Int,
        @StringRes title: Int,
        @StringRes message: Int,
        @StringRes positiveButton: Int,
        @StringRes negativeButton: Int,
        cancelable: Boolean = true
    ): AlertDialog {
        val activity = host.activity
        // Made before the dialog shows; each answer sends it with its result code.
        val result = activity.createPendingResult(requestCode, Intent(), 0)
        // When cancelable, Back or a touch outside sends RESULT_CANCELED, the same as the negative
        // button; with cancelable false, only the buttons answer.
        return AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(positiveButton) { _, _ -> result.send(Activity.RESULT_OK) }
            .setNegativeButton(negativeButton) { _, _ -> result.send(Activity.RESULT_CANCELED) }
            .setOnCancelListener { result.send(Activity.RESULT_CANCELED) }
            .show()
    }
}
