// Stand-in for Blueshift's Android SDK (not served): told how the processing of a Blueshift link goes.
package com.blueshift

import android.net.Uri

interface BlueshiftLinksListener {
    fun onLinkProcessingStart()
    fun onLinkProcessingComplete(deepLinkUri: Uri?)
    fun onLinkProcessingError(e: Exception, deepLinkUri: Uri)
}
