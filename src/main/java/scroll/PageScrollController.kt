/*
 * A one-method hook, passed in ComponentBinding.Parameters, that asks the page list to scroll to a
 * given row.
 */
package scroll

/** Scrolls the page list, for components that bring a row into view. */
fun interface PageScrollController {
    fun scrollToPosition(position: Int)
}
