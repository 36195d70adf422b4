/*
 * Click targets as analytics strings.
 */
package com.veltavo.tve.ui.components.utils

/** What a click was made on, by the name analytics knows it under. */
enum class ClickTarget(val value: String) {
    CMP_LIGHT("cmp-light"),
}
