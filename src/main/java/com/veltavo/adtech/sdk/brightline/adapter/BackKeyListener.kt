/*
 * Consumes a Back key press on the view it is attached to and calls blCore.l(), which the
 * adapter's dismiss() also calls, but only while blCore.d.a is true.
 */
package com.veltavo.adtech.sdk.brightline.adapter

import android.view.KeyEvent
import android.view.View

/**
 * Dismisses the creative when the Back button is pressed.
 */
internal class BackKeyListener(private val blCore: com.brightline.blsdk.BLCore.a) : View.OnKeyListener {

    override fun onKey(view: View?, keyCode: Int, keyEvent: KeyEvent): Boolean {
        if (keyEvent.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    if (blCore.d.a) {
                        blCore.l()
                        return true
                    }
                }
            }
        }
        return false
    }
}
