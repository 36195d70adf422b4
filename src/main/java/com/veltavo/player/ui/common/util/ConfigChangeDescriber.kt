package com.veltavo.player.ui.common.util

import android.content.pm.ActivityInfo
import android.content.res.Configuration

internal object ConfigChangeDescriber {
    /**
     * Builds a comma-separated list of the flag names set in a configuration diff mask; a zero
     * mask yields an empty string.
     */
    fun describeConfigChanges(diff: Int): String {
        val changes = ArrayList<String>()

        if (diff and ActivityInfo.CONFIG_MCC != 0) {
            changes.add("CONFIG_MCC") // The IMSI MCC has changed, that is the SIM has been changed.
        }
        if (diff and ActivityInfo.CONFIG_MNC != 0) {
            changes.add("CONFIG_MNC") // The IMSI MNC has changed, that is the SIM has been changed.
        }
        if (diff and ActivityInfo.CONFIG_LOCALE != 0) {
            changes.add("CONFIG_LOCALE") // The locale has changed.
        }
        if (diff and ActivityInfo.CONFIG_TOUCHSCREEN != 0) {
            changes.add("CONFIG_TOUCHSCREEN") // The touchscreen has changed.
        }
        if (diff and ActivityInfo.CONFIG_KEYBOARD != 0) {
            changes.add("CONFIG_KEYBOARD") // The keyboard has changed.
        }
        if (diff and ActivityInfo.CONFIG_KEYBOARD_HIDDEN != 0) {
            changes.add("CONFIG_KEYBOARD_HIDDEN") // The keyboard has been hidden or exposed.
        }
        if (diff and ActivityInfo.CONFIG_NAVIGATION != 0) {
            changes.add("CONFIG_NAVIGATION") // The navigation type has changed.
        }
        if (diff and ActivityInfo.CONFIG_ORIENTATION != 0) {
            changes.add("CONFIG_ORIENTATION") // The screen orientation has changed.
        }
        if (diff and ActivityInfo.CONFIG_SCREEN_LAYOUT != 0) {
            changes.add("CONFIG_SCREEN_LAYOUT") // The screen layout has changed.
        }
        if (diff and ActivityInfo.CONFIG_COLOR_MODE != 0) {
            changes.add("CONFIG_COLOR_MODE") // The display color mode has changed.
        }
        if (diff and ActivityInfo.CONFIG_UI_MODE != 0) {
            changes.add("CONFIG_UI_MODE") // The global user interface mode has changed.
        }
        if (diff and ActivityInfo.CONFIG_SCREEN_SIZE != 0) {
            changes.add("CONFIG_SCREEN_SIZE") // The available screen size has changed.
        }
        if (diff and ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE != 0) {
            // The physical screen size has changed or the smallest width screen dimension has changed.
            changes.add("CONFIG_SMALLEST_SCREEN_SIZE")
        }
        if (diff and ActivityInfo.CONFIG_DENSITY != 0) {
            changes.add("CONFIG_DENSITY") // The display density has changed
        }
        if (diff and ActivityInfo.CONFIG_LAYOUT_DIRECTION != 0) {
            changes.add("CONFIG_LAYOUT_DIRECTION") // The layout direction has changed.
        }
        // Tests the same bit as the earlier color-mode check, so a color-mode change appears twice
        // in the output.
        if (diff and ActivityInfo.CONFIG_COLOR_MODE != 0) {
            changes.add("CONFIG_COLOR_MODE") // The color mode of the device has changed.
        }
        if (diff and ActivityInfo.CONFIG_FONT_SCALE != 0) {
            changes.add("CONFIG_FONT_SCALE") // The font scaling factor has changed.
        }
        // Raw bit tested directly rather than through a named ActivityInfo constant.
        if (diff and 0x10000000 != 0) {
            changes.add("CONFIG_AUTO_BOLD_TEXT") // The user has asked to have the text boldened.
        }

        // joinToString uses ", " as the separator, for example "CONFIG_ORIENTATION,
        // CONFIG_SCREEN_SIZE".
        return changes.joinToString()
    }

    fun describeDiff(config1: Configuration, config2: Configuration): String {
        // Each set bit in the returned mask marks a field that differs between the two
        // configurations.
        val diff = config1.diff(config2) // Compare the two configurations
        return describeConfigChanges(diff)
    }
}
