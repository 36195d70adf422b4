/*
 * Matches a result to the dialog's request code and calls back only for RESULT_OK, so canceled
 * results and other requests' results do nothing.
 */
package com.veltavo.luna.presentation.dialog

import android.app.Activity
import android.content.Intent

/**
 * Reads the activity result of a dialog shown by [DialogHelper].
 */
object DialogUtils {
    /**
     * Runs [onPositive] when the result belongs to the dialog of [dialogRequestCode] and the user
     * picked its positive button.
     */
    fun handleActivityResult(
        dialogRequestCode: Int,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        onPositive: () -> Unit
    ) {
        // Both checks matter: another dialog's OK carries a different request code.
        if (requestCode == dialogRequestCode && resultCode == Activity.RESULT_OK) {
            onPositive()
        }
    }
}
