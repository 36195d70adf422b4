package com.veltavo.tve.ui.components.models

/** What the search bar shows and whom it tells: the hint, each change of the text, the close button. */
data class SearchBarModel(
    val searchHintText: String,
    val onQueryChange: (CharSequence) -> Unit,
    val onCloseAction: () -> Unit
)
