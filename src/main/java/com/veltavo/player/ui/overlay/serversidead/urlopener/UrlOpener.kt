/*
 * Declares how ad click-through pages are opened and what that returns: a success object, or an
 * error wrapping the thrown cause, plus the settings for how the tab looks.
 */
package com.veltavo.player.ui.overlay.serversidead.urlopener

import android.app.Activity

/** Opens an ad's click-through page for the user. */
interface UrlOpener {
    fun openUrl(url: String, activity: Activity): UrlOpenResult
}

/** Whether the page was handed to a browser, or why not. */
sealed class UrlOpenResult {
    object Success : UrlOpenResult()
    data class ErrorResult(val error: Throwable) : UrlOpenResult()
}

/** How the opened page's Custom Tab looks. */
data class UrlOpenerConfig(
    val toolbarColor: Int,
    val navigationBarColor: Int,
    val showTitle: Boolean,
    val showShareMenuItem: Boolean,
)
