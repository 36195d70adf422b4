package com.veltavo.tve.presentation.views

/** How far the viewer got ([progress], 0..100), or how far a live slot has run. */
data class ProgressState(val progress: Int, val isLive: Boolean)
