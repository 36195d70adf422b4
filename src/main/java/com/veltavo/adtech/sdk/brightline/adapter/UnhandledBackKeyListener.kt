/*
 * On API 28 and above, handles Back key presses that no view consumed: it calls blCore.l() and
 * consumes the event only while blCore.d.a is true.
 */
package com.veltavo.adtech.sdk.brightline.adapter

import android.os.Build
import android.view.KeyEvent
import android.view.View
import androidx.annotation.RequiresApi

/**
 * Dismisses the creative on an unhandled Back button press. This is for Android 9 and up.
 */
@RequiresApi(Build.VERSION_CODES.P)
internal class UnhandledBackKeyListener(private val blCore: com.brightline.blsdk.BLCore.a) : View.OnUnhandledKeyEventListener {

    override fun onUnhandledKeyEvent(view: View?, keyEvent: KeyEvent?): Boolean {
        // A null event gives null here, which never equals ACTION_DOWN, so it falls through to
        // false and dispatch continues.
        if (keyEvent?.action == KeyEvent.ACTION_DOWN) {
            when (keyEvent.keyCode) {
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
