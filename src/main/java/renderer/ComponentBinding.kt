/*
 * Groups everything a component view needs from its page into one Parameters object, so that a
 * renderer receives a single argument.
 */
package renderer

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import com.veltavo.luna.templateengine.ComponentRenderer
import com.veltavo.luna.templateengine.PageRequestListener
import pageevents.PageEdgeEvent
import pageevents.PageScrollEvent
import pagination.PaginationRequestListener
import scroll.PageScrollController

/** What a renderer's view is made with in the page list. */
object ComponentBinding {
    /**
     * Besides the parent and the context, this carries the click, title and focus listeners, the
     * LiveData streams of edge and scroll events, the pagination, page, scroll and refresh
     * controllers, a shared view pool for nested lists, and the owners for lifecycle and view
     * models.
     */
    class Parameters(
        val parent: ViewGroup,
        val context: Context,
        val lifecycleOwner: LifecycleOwner,
        val clickListener: ComponentRenderer.ClickListener,
        val titleClickListener: ComponentRenderer.TitleClickListener,
        val focusListener: ComponentRenderer.FocusListener,
        val pageEdgeReachedObservable: LiveData<PageEdgeEvent>,
        val pageScrollObservable: LiveData<PageScrollEvent>,
        val paginationRequestListener: PaginationRequestListener,
        val pageRequestListener: PageRequestListener,
        val pageScrollController: PageScrollController,
        val componentRefreshController: ComponentRenderer.RefreshController,
        val recycledViewPool: RecyclerView.RecycledViewPool,
        val viewModelStoreOwner: ViewModelStoreOwner
    )
}
