/*
 * Tracks the Shows page's item count and loading flag.
 */
package com.veltavo.tve.ui.components.presenters

/** Whether the Shows page has its data, and whether it is loading it again. */
class ShowsDataStatePresenter {

    /**
     * Volatile, so a value written on one thread is seen on the others.
     */
    @Volatile
    private var itemCount = 0

    @Volatile
    var isLoading = false
        private set

    fun onDataLoaded(count: Int) {
        itemCount = count
        // A finished load always clears the loading flag.
        isLoading = false
    }

    /**
     * A load of zero items counts as no data.
     */
    fun hasData(): Boolean = itemCount > 0

    fun setLoading(loading: Boolean) {
        isLoading = loading
    }
}
