package com.veltavo.tve.presentation.views

/** How far the viewer got ([progress], 0..100); a live item shows no progress. */
data class ProgressState(val progress: Int, val isLive: Boolean)
