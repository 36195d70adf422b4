/*
 * Builds ObjectAnimators that step an int property of a target through the given values at a
 * constant rate.
 */
package com.veltavo.player.ui.overlay.upnext

import android.animation.ObjectAnimator
import android.view.animation.LinearInterpolator

internal class LinearAnimatorFactory {

    internal fun createIntAnimator(target: Any?, propertyName: String, vararg values: Int) =
            ObjectAnimator.ofInt(target, propertyName, *values).apply {
                interpolator = LinearInterpolator()
            }
}
