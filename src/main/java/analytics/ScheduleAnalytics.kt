/*
 * Stores a card's id and title as tags on each non-null view, skipping nulls, so a later click can
 * be reported for that card.
 */
package analytics

import android.view.View
import com.veltavo.dlfgo.R

object ScheduleAnalytics {
    /** Tags each view with the card's id and title, so a click on it can be reported for that card. */
    fun tagViews(views: List<View?>, id: String, title: String) = views.filterNotNull().forEach {
        it.setTag(R.id.analytics_item_id, id)
        it.setTag(R.id.analytics_item_title, title)
    }
}
