/*
 * A fallback TitleObserver that writes every web page title to the app log at debug level.
 */
package gh

import logging.Logger

/** For screens without a title bar: the page titles go to the app's log. */
object DefaultTitleObserver : TitleObserver {
    override fun onTitle(title: String) {
        Logger.debug("web page title: $title")
    }
}
