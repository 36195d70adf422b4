package com.veltavo.player.ui.overlay.upnext.utils

/** Turns texts into whole numbers, all or none. */
internal object NumberListUtils {
    /** The numbers of [values] in order, or null when any of them is null or not a whole number. */
    fun toIntList(vararg values: String?): List<Int>? =
        values.map { it?.trim()?.toIntOrNull() ?: return null }
}
