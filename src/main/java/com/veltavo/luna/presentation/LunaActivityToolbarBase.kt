/*
 * Toolbar base that keeps a reference to the page's RecyclerView so navigation features can reach
 * the current page content. It also offers overridable hooks with empty or false defaults.
 */
package com.veltavo.luna.presentation

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.RecyclerView
import com.veltavo.luna.templateengine.RequestContext

/**
 * This class allows some SDK navigation features to interact
 * with your toolbar.
 */
abstract class LunaActivityToolbarBase @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : Toolbar(
    context, attrs, defStyleAttr
), LifecycleObserver {

    /**
     * Set by attachPageContent and nulled by clearPageContent; it is null before any page
     * attaches.
     */
    var pageContent: RecyclerView? = null

    /**
     * The base stores only the view. It ignores requestContext and targetPage unless a subclass
     * overrides this.
     */
    open fun attachPageContent(requestContext: RequestContext?, targetPage: String, view: RecyclerView?) {
        pageContent = view
    }

    open fun clearPageContent() {
        pageContent = null
    }

    @Deprecated(
        message = "Create an instance of OnBackPressedCallback\n" +
                "                and register it using LunaSDK.navigationFeature#setOnBackPressedCallbacks.\n" +
                "                See the sample app for more details and the wiki."
    )
    /**
     * Returns false unless a subclass overrides it.
     */
    open fun handleBackPressed(): Boolean = false

}
