/*
 * A one-method callback that WebViewPresenter calls with each new page title.
 */
package gh

/** Told each title the shown web page gets. */
fun interface TitleObserver {
    fun onTitle(title: String)
}
