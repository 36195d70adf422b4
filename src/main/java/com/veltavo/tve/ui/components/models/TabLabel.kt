package com.veltavo.tve.ui.components.models

/** A season tab of a show's episodes. */
data class TabLabel(val season: Int, val isSelected: Boolean = false)
