/*
 * Shared state written from ToastAnimatorListener: whether a custom toast is up and which one.
 * registerViews passes card views to ScheduleAnalytics for tagging.
 */
package common

import analytics.ScheduleAnalytics
import android.view.View
import com.veltavo.tve.ui.components.utils.CustomToast

/** What the app shows on top of its screens now: the custom toast, if one is up. */
object ViewState {
    @Volatile
    var isToastShowing: Boolean = false

    @Volatile
    var currentToast: CustomToast? = null

    /** Tags the card's [views] with its item's id and [subtitle], so a click on one is reported for it. */
    fun registerViews(views: List<View>, id: String, subtitle: String) = ScheduleAnalytics.tagViews(views, id, subtitle)
}
