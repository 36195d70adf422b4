/*
 * Button with a process-wide flag that marks My List for a refresh.
 */
package com.veltavo.tve.ui.components.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * The button that adds an item to My List or takes it off. A change flags My List for a refresh,
 * which the My List screen takes when it shows again.
 */
class MyListButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatButton(context, attrs) {

    companion object {
        /**
         * Volatile and in the companion object, so one flag is shared by every button and visible
         * across threads.
         */
        @Volatile
        private var shouldRefresh = false

        fun myListButtonShouldRefresh(): Boolean = shouldRefresh

        fun setMyListButtonShouldRefresh(refresh: Boolean) {
            shouldRefresh = refresh
        }
    }
}
