/*
 * Supplies the listener that the Blueshift links activity calls while it processes a link. Start
 * and error only log. On completion a non-empty resolved link is reopened as a VIEW intent, an
 * empty or null one opens LaunchActivity, and this activity then finishes.
 */
package com.veltavo.tve.presentation.activities

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.blueshift.BlueshiftLinksActivity
import com.blueshift.BlueshiftLinksListener
import logging.Logger

class DiscoveryBlueshiftLinksActivity : BlueshiftLinksActivity() {
    override fun getBlueshiftLinksListener(): BlueshiftLinksListener {
        return object : BlueshiftLinksListener {

            override fun onLinkProcessingStart() {
                Logger.info(
                    "%s onLinkProcessingStart",
                    DiscoveryBlueshiftLinksActivity::class.java.simpleName
                )
            }

            override fun onLinkProcessingError(e: Exception, deepLinkUri: Uri) {
                Logger.error(
                    e,
                    "%s onLinkProcessingError with deeplink: %s",
                    DiscoveryBlueshiftLinksActivity::class.java.simpleName,
                    deepLinkUri.toString()
                )
            }

            override fun onLinkProcessingComplete(deepLinkUri: Uri?) {
                // A null deepLinkUri logs as the text null here, since Kotlin's toString on a null
                // reference returns that string.
                Logger.info(
                    "%s onLinkProcessingComplete with deeplink: %s",
                    DiscoveryBlueshiftLinksActivity::class.java.simpleName,
                    deepLinkUri.toString()
                )
                // Mapping null to an empty string lets one isEmpty test send both null and empty
                // links to LaunchActivity.
                val deepLinkUrl = deepLinkUri?.toString() ?: ""
                Logger.info(
                    "%s deeplink URL: %s",
                    DiscoveryBlueshiftLinksActivity::class.java.simpleName,
                    deepLinkUrl
                )
                if (!TextUtils.isEmpty(deepLinkUrl)) {
                    startActivity(
                        Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse(deepLinkUrl))
                    )
                } else {
                    startActivity(LaunchActivity.createIntent(this@DiscoveryBlueshiftLinksActivity))
                }
                finish()
            }
        }
    }
}
