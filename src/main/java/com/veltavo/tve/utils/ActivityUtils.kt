package com.veltavo.tve.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.veltavo.tve.presentation.activities.DeepLinkActivity
import com.veltavo.tve.presentation.activities.LaunchActivity
import deeplink.DeepLinker

/**
 * Opens a link the app was handed from outside (a marketing link's target): a link of the app's
 * own (its scheme or web host) goes to the deep-link screen, which routes it; any other link opens
 * the app at its start. Without a link there is nothing to open: the screen goes on with the
 * intent it was opened with.
 */
class ActivityUtils(
    private val context: Context,
    private val deepLinker: DeepLinker,
) {

    fun handleDeepLink(deepLinkUrl: String?, activity: Activity) {
        val link = deepLinkUrl?.takeIf { it.isNotBlank() }?.let(Uri::parse) ?: return
        val view = Intent(Intent.ACTION_VIEW, link)
        deepLinker.collectDeepLinks(view)
        val target = if (deepLinker.dynamicDeepLink == link) {
            Intent(view).setClass(context, DeepLinkActivity::class.java)
        } else {
            LaunchActivity.createIntent(context)
        }
        activity.startActivity(target)
    }
}
