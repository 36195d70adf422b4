/*
 * Contract for screens that host a page loader fragment and can be asked to reload their page.
 */
package com.veltavo.tve.presentation

import com.veltavo.luna.mobile.presentation.LunaPageLoaderFragment

/** A screen that shows a page through a page loader fragment. */
interface PageLoaderHost {
    fun getPageLoaderFragment(): LunaPageLoaderFragment

    /** Loads the page again; [forceWholePageRefresh] reloads it even when it is shown already. */
    fun refresh(forceWholePageRefresh: Boolean)
}
