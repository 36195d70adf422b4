package pageevents

import com.veltavo.luna.presentation.models.PageEdge

/** The page list reached one of its edges. */
data class PageEdgeEvent(val edge: PageEdge)

/** The page list scrolled by [dy] pixels, now showing rows from [firstVisible] to [lastVisible]. */
data class PageScrollEvent(val dy: Int, val firstVisible: Int, val lastVisible: Int)
