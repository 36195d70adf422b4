// Stand-in for the BrightLine SDK's UI holder (com.brightline.blsdk, not served), under the
// shortened names its callers use: it holds the view of the creative the core has loaded.
package com.brightline.blsdk.UI

import android.view.View

class a private constructor() {

    /** The loaded creative's view; set and cleared by the core. */
    var creativeView: View? = null

    /** The creative's view, or null when no creative is loaded. */
    fun a(): View? = creativeView

    companion object {
        private val instance = a()

        /** The SDK's one instance. */
        @JvmStatic
        fun i(): a = instance
    }
}
