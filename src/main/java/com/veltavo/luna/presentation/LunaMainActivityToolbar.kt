/*
 * Main-activity toolbar that adds a nav bar selection hook and a back-press hook. Both are inert
 * by default, so subclasses override only what they need.
 */
package com.veltavo.luna.presentation

import android.content.Context
import android.util.AttributeSet
import com.veltavo.luna.domain.models.NavBarItem

/**
 * This class allows some SDK navigation features to interact
 * with your toolbar.
 */
open class LunaMainActivityToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LunaActivityToolbarBase(
    context, attrs, defStyleAttr
) {
    /**
     * No-op by default; the chosen item is not stored anywhere.
     */
    open fun selectNavBarItem(navBarItem: NavBarItem) {
    }

    @Deprecated(
        message = "\"Create an instance of OnBackPressedCallback\n" +
                "                and register it using LunaSDK.navigationFeature#setOnBackPressedCallbacks.\n" +
                "                See the sample app for more details and the wiki."
    )
    /**
     * Returns false whatever enabled is, until a subclass overrides it.
     */
    open fun handleBackPress(enabled: Boolean): Boolean {
        return false
    }

}
