// Stand-in for Blueshift's Android SDK (not served): the activity that opens Blueshift's tracked
// e-mail/push links. In plain form: the link's "redir" parameter is the deep link it stands for
// (a link without one can't be resolved: the listener gets the error); each processed link is
// recorded.
package com.blueshift

import android.app.Activity
import android.net.Uri
import android.os.Bundle

abstract class BlueshiftLinksActivity : Activity() {

    abstract fun getBlueshiftLinksListener(): BlueshiftLinksListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val listener = getBlueshiftLinksListener()
        val link = intent?.data
        listener.onLinkProcessingStart()
        if (link == null) {
            listener.onLinkProcessingComplete(null)
            return
        }
        try {
            val deepLink = link.getQueryParameter(REDIRECT_PARAMETER)?.let(Uri::parse)
                ?: throw IllegalArgumentException("No deep link in $link")
            processedLinks += link.toString()
            listener.onLinkProcessingComplete(deepLink)
        } catch (e: Exception) {
            listener.onLinkProcessingError(e, link)
        }
    }

    companion object {
        private const val REDIRECT_PARAMETER = "redir"

        /** The links processed so far, in order. */
        val processedLinks: MutableList<String> = mutableListOf()
    }
}
