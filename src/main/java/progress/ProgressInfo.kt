package progress

/** How far through an item is ([progress], 0..100) and whether it is live. */
data class ProgressInfo(val progress: Int, val isLive: Boolean)
