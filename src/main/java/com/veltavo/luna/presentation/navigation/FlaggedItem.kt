/*
 * The main activity implements this inline: onSearchAction wraps the id in a SearchAction and
 * posts it to the stream that searchActions returns.
 */
package com.veltavo.luna.presentation.navigation

import androidx.lifecycle.LiveData

/** The main screen's navigator as its pages see it: the search actions typed on the keyboard. */
interface FlaggedItem {

    /** An editor action of the search field: its IME action id. */
    data class SearchAction(val actionId: Int)

    fun searchActions(): LiveData<SearchAction>

    fun onSearchAction(actionId: Int)
}
