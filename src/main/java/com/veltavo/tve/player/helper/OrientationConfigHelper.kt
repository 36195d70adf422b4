/*
 * Contract for applying, and later restoring, orientation settings around a change callback the
 * caller supplies.
 */
package com.veltavo.tve.player.helper

import android.content.Context

interface OrientationConfigHelper {
    fun applyOrientationConfig(context: Context, changeOrientationConfig: () -> Unit)
    fun restoreOrientationConfig(context: Context, changeOrientationConfig: () -> Unit)
}
