/*
 * Lets a view bind to a MetaDataSource and observe its data.
 */
package com.veltavo.tve.player.overlay

interface MetaDataView {
    fun bindViewModel(viewModel: MetaDataSource)
}
