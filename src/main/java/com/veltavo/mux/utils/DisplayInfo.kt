/*
 * Source of display width, height and screen scale, with a release hook.
 */
package com.veltavo.mux.utils

interface DisplayInfo {
    fun getHeight(): Int
    fun getWidth(): Int
    fun getScreenScale(): Double
    fun release()
}
