package progress

/** How far through a video a card shows it: the same as the player's [ProgressInfo]. */
typealias VideoProgress = ProgressInfo
