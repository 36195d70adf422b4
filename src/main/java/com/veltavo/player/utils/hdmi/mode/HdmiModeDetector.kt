/*
 * HdmiModeDetector asks the context's DisplayManager for the default display and reads its mode on
 * every call, with nothing cached between calls.
 */
package com.veltavo.player.utils.hdmi.mode

import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display

/**
 * Reads the output mode (resolution and refresh rate) of the display the player renders to, as
 * an HDMI sink reports it.
 */
interface HdmiModeDetector2 {
    /** The active mode of the default display; null when there is no display. */
    fun getCurrentMode(): Display.Mode?
}

class HdmiModeDetector(private val context: Context) : HdmiModeDetector2 {

    /**
     * The as? cast and the safe calls turn a missing service or display into null instead of
     * throwing.
     */
    override fun getCurrentMode(): Display.Mode? =
        (context.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager)
            ?.getDisplay(Display.DEFAULT_DISPLAY)
            ?.mode
}
