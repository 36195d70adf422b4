/*
 * An open layer over LunaMainActivityToolbar that maps page and nav bar events onto its attach,
 * clear and select calls; subclasses override these hooks to change the behaviour. onPageLoaded
 * and bind do the same thing, and ToolbarHostActivity uses bind.
 */
package com.veltavo.luna.presentation

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.veltavo.luna.domain.models.NavBarItem
import com.veltavo.luna.templateengine.RequestContext

/**
 * The toolbar the SDK's screens talk to: told when a page is shown or goes, when a nav bar item is
 * picked and when Back is pressed.
 */
open class LunaToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LunaMainActivityToolbar(context, attrs, defStyleAttr) {

    /**
     * Hands the request context, route and list to attachPageContent; a null context or list is
     * passed on unchanged.
     */
    open fun onPageLoaded(requestContext: RequestContext?, targetPage: String, content: RecyclerView?) {
        attachPageContent(requestContext, targetPage, content)
    }

    /** Binds the toolbar to a shown page of a toolbar host screen. */
    open fun bind(requestContext: RequestContext?, targetPage: String, scrollable: RecyclerView?) {
        attachPageContent(requestContext, targetPage, scrollable)
    }

    /**
     * Undoes onPageLoaded and bind by clearing the content they attached.
     */
    open fun onPageDetached() {
        clearPageContent()
    }

    open fun onNavBarItemSelected(navBarItem: NavBarItem) {
        selectNavBarItem(navBarItem)
    }

    /** True when the toolbar handled Back; by default it leaves it to the screen. */
    open fun onBackPressed(isAppExiting: Boolean): Boolean = false
}
