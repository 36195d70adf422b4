/*
 * Holds the state a page component shares with TemplateEngine: the engine sets id, title,
 * collectionId and collectionParameters from the page answer, and writes the loaded items into
 * boundData, whose setter is internal to the module.
 */
package com.veltavo.luna.templateengine

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelStoreOwner
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.presentation.models.PageEdge
import com.veltavo.luna.templateengine.pagination.Paginator

/**
 * One component of a loaded page: its place on the page ([id], [templateId], [title]), the
 * collection it shows and the items loaded so far.
 */
abstract class LunaComponent(val templateId: String) {
    /**
     * Defaults to the template id; the engine replaces it with the component's id from the page
     * answer when there is one.
     */
    var id: String = templateId
    var title: String? = null
    var collectionId: String? = null

    /** Parameters that go with every request for the collection's pages. */
    var collectionParameters: Map<String, String> = emptyMap()

    /** Items loaded so far, the last binding's data. */
    var boundData: List<CollectionItem> = emptyList()
        /**
         * Only code in this module, such as ComponentTemplate.loadItems, can assign it.
         */
        internal set

    /** Whatever a view attached to this component while the page was shown. */
    var attachedObject: Any? = null

    /** What a component's view gets when it is created on a page. */
    open class Arguments(
        val context: Context,
        val lifecycleOwner: LifecycleOwner,
        val edges: LiveData<PageEdge>,
        val paginator: Paginator,
        val pageRequestListener: PageRequestListener?,
        val clickListener: ComponentRenderer.ClickListener?,
        val viewModelStoreOwner: ViewModelStoreOwner?,
        val host: Host
    )

    /** The page's host: opens what a component's item leads to. */
    fun interface Host {
        fun run(renderer: ComponentRenderer, item: CollectionItem)
    }
}
