/*
 * Reads the user's system caption style from CaptioningManager and converts it to Media3's
 * CaptionStyleCompat. It falls back to the default style when that isn't possible.
 */
package com.veltavo.player.utils

import android.content.Context
import android.view.accessibility.CaptioningManager
import androidx.media3.common.util.Util
import androidx.media3.ui.CaptionStyleCompat

internal class ClosedCaptionsManagerWrapper(context: Context) {

    private val captioningManager: CaptioningManager?

    init {
        captioningManager = (context.getSystemService(Context.CAPTIONING_SERVICE)) as CaptioningManager?
    }

    /**
     * An SDK below 19 or a null manager both yield CaptionStyleCompat.DEFAULT instead of reading
     * userStyle.
     */
    fun getCaptionStyle(): CaptionStyleCompat =
            if (Util.SDK_INT >= 19 && captioningManager != null) {
                CaptionStyleCompat.createFromCaptionStyle(captioningManager.userStyle)
            } else {
                CaptionStyleCompat.DEFAULT
            }
}
