/*
 * handleDeepLink parses a non-blank URL and offers it to the DeepLinker as a VIEW intent. If the
 * linker then holds exactly that link, the original string is stored on the activity's intent as
 * the "deep_link_url" extra. A null, blank or rejected link leaves the intent unchanged.
 */
package com.veltavo.tve.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import deeplink.DeepLinker

/**
 * Opens a link the app was handed from outside (a marketing link's target) on the screen that took
 * it: a link of the app's own (its scheme or web host) becomes that screen's deep-link extra, which
 * the launch activity, going on from its start, opens through the deep-link screen. Any other link,
 * or none, leaves the screen to open the app at its start.
 */
class ActivityUtils(
    private val context: Context,
    private val deepLinker: DeepLinker,
) {

    fun handleDeepLink(deepLinkUrl: String?, activity: Activity) {
        val link = deepLinkUrl?.takeIf { it.isNotBlank() }?.let(Uri::parse) ?: return
        deepLinker.collectDeepLinks(Intent(Intent.ACTION_VIEW, link))
        // A rejected link leaves any earlier held link in place, and that link does not equal this
        // one, so no extra is written.
        if (deepLinker.dynamicDeepLink == link) activity.intent.putExtra("deep_link_url", deepLinkUrl)
    }
}
