/*
 * Two singletons compared by identity; the page loader's scroll listener sends them wrapped in a
 * PageEdgeEvent.
 */
package com.veltavo.luna.presentation.models

/** Which edge of a page's list the user has scrolled to. */
abstract class PageEdge {
    object Start : PageEdge()
    object End : PageEdge()
}
