/*
 * Opens a URL in a Custom Tab whose toolbar colour, navigation bar colour, title and share menu
 * come from a UrlOpenerConfig, and reports the outcome as a UrlOpenResult; instances are built
 * only through create.
 */
package com.veltavo.player.ui.overlay.serversidead.urlopener

import android.app.Activity
import android.net.Uri
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent

/**
 * Opens a page in a Custom Tab styled by [config] (a browser that has none shows the page as a
 * plain view intent); a page no app can show gives an [UrlOpenResult.ErrorResult].
 */
class CustomTabUrlOpener private constructor(private val config: UrlOpenerConfig) : UrlOpener {

    /**
     * Any RuntimeException from building or launching the intent becomes an ErrorResult instead of
     * propagating; other throwables still escape.
     */
    override fun openUrl(url: String, activity: Activity): UrlOpenResult = try {
        CustomTabsIntent.Builder()
            .setDefaultColorSchemeParams(
                CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(config.toolbarColor)
                    .setNavigationBarColor(config.navigationBarColor)
                    .build()
            )
            .setShowTitle(config.showTitle)
            .setShareState(if (config.showShareMenuItem) CustomTabsIntent.SHARE_STATE_ON else CustomTabsIntent.SHARE_STATE_OFF)
            .build()
            .launchUrl(activity, Uri.parse(url))
        // Success only means launchUrl returned; whether a page actually loaded is not known here.
        UrlOpenResult.Success
    } catch (e: RuntimeException) {
        UrlOpenResult.ErrorResult(e)
    }

    companion object {
        fun create(config: UrlOpenerConfig): UrlOpener = CustomTabUrlOpener(config)
    }
}
