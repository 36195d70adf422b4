/*
 * Wraps the context's Resources to read pixel dimensions, formatted strings and integers by
 * resource id.
 */
package com.veltavo.player.utils

import android.content.Context
import androidx.annotation.DimenRes
import androidx.annotation.StringRes

internal class ResourcesWrapper(private val context: Context) {

    /**
     * Rounds the dimension to whole pixels, giving at least 1 for a nonzero value.
     */
    fun getDimensionPixelSize(@DimenRes dimenRes: Int): Int {
        return context.resources.getDimensionPixelSize(dimenRes)
    }

    fun getFormattedString(@StringRes stringRes: Int, vararg format: Any): String {
        return context.resources.getString(stringRes, *format)
    }

    fun getIntegerResource(integerRes: Int): Int {
        return context.resources.getInteger(integerRes)
    }


}
