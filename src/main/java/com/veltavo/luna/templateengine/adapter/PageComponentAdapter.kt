/*
 * Shows a list of ComponentRenderer objects as RecyclerView items and keeps the list in sync
 * through diffing. Assigning componentRenderers compares the old and new lists, sends the smallest
 * set of updates to the RecyclerView, and then calls onComponentItemsChangedCallback.
 * onCreateViewHolder asks a renderer of the requested view type to build a binder, passing it
 * every shared listener, observable, controller and the shared view pool. onBindViewHolder reports
 * the component's bound data, binds the renderer and marks it bound. The adapter observes its
 * lifecycle owner, and on ON_DESTROY it clears each renderer's attachedObject and empties the
 * pool.
 */
package com.veltavo.luna.templateengine.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.lifecycle.LiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DiffUtil

import renderer.RendererBinder
import com.veltavo.luna.templateengine.ComponentRenderer
import renderer.ComponentBinding
import com.veltavo.luna.templateengine.PageRequestListener
import renderer.ComponentBoundCallback

import kotlin.properties.Delegates

import pageevents.PageEdgeEvent
import pageevents.PageScrollEvent
import pagination.PaginationRequestListener
import scroll.PageScrollController

class PageComponentAdapter(
    val context: Context,
    val lifecycleOwner: LifecycleOwner,
    val clickListener: ComponentRenderer.ClickListener,
    val titleClickListener: ComponentRenderer.TitleClickListener,
    val focusListener: ComponentRenderer.FocusListener,
    val pageEdgeReachedObservable: LiveData<PageEdgeEvent>,
    val pageScrollObservable: LiveData<PageScrollEvent>,
    val paginationRequestListener: PaginationRequestListener,
    val onComponentItemsChangedCallback: () -> Unit = {},
    val pageRequestListener: PageRequestListener,
    val pageScrollController: PageScrollController,
    val componentRefreshController: ComponentRenderer.RefreshController,
    val viewModelStoreOwner: ViewModelStoreOwner,
    val componentBoundCallback: ComponentBoundCallback
) : RecyclerView.Adapter<PageComponentAdapter.ComponentViewHolder>(), LifecycleObserver {

    // One pool reaches every binder through the binding parameters, so views inside different
    // components can be recycled together; onDestroy clears it.
    val recycledViewPool = RecyclerView.RecycledViewPool()

    // DiffUtil.calculateDiff runs synchronously on the calling thread for each assignment, and the
    // changed callback fires only after the updates are dispatched. Example: old [A, B] and new
    // [B, C] with matching stable ids remove A, insert C and keep B, which is rebound only if
    // hasSameContent returns false.
    internal var componentRenderers: List<ComponentRenderer> by Delegates.observable(emptyList()) { _,
            oldComponentRenderers, newComponentRenderers ->
        val componentDiffCallback = ComponentDiffCallback(oldComponentRenderers, newComponentRenderers)
        val result = DiffUtil.calculateDiff(componentDiffCallback)
        result.dispatchUpdatesTo(this)
        onComponentItemsChangedCallback()
    }

    init {
        // Registering in init means ON_DESTROY reaches this adapter without the caller adding it
        // as an observer.
        lifecycleOwner.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        // Clearing attachedObject on each current renderer drops whatever each component still
        // holds once the owner is destroyed.
        componentRenderers.forEach { renderer ->
            renderer.component.attachedObject = null
        }
        recycledViewPool.clear()
    }

    override fun getItemCount() = componentRenderers.size

    // The id comes from stableId, the same key the diff uses to decide item identity.
    override fun getItemId(position: Int) = componentRenderers[position].stableId()

    override fun getItemViewType(position: Int) = componentRenderers[position].viewType()

    override fun onBindViewHolder(holder: ComponentViewHolder, position: Int) {
        val renderer = componentRenderers[position]

        // The callback receives the component's bound data before the binder binds, and isBound is
        // set only after binding finishes.
        holder.componentBoundCallback.onComponentBound(renderer.component.boundData)
        holder.rendererBinder.bind(renderer)

        renderer.isBound = true
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ComponentViewHolder {
        // The first renderer in the current list with the requested view type creates the binder,
        // so renderers that share a view type need interchangeable binders; first throws if no
        // renderer has that type.
        return ComponentViewHolder(
            componentRenderers.first { it.viewType() == viewType }.createBinder(
                ComponentBinding.Parameters(
                    parent,
                    context,
                    lifecycleOwner,
                    clickListener,
                    titleClickListener,
                    focusListener,
                    pageEdgeReachedObservable,
                    pageScrollObservable,
                    paginationRequestListener,
                    pageRequestListener,
                    pageScrollController,
                    componentRefreshController,
                    recycledViewPool,
                    viewModelStoreOwner
                )
            ),
            componentBoundCallback
        )
    }

    // The holder keeps its binder so that later onBindViewHolder calls can rebind it to whichever
    // renderer takes that position.
    class ComponentViewHolder(val rendererBinder: RendererBinder, val componentBoundCallback: ComponentBoundCallback) :
        RecyclerView.ViewHolder(rendererBinder.view)

    class ComponentDiffCallback(
        val oldComponentRenderersList: List<ComponentRenderer>,
        val newComponentRenderersList: List<ComponentRenderer>
    ) : DiffUtil.Callback() {
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldComponentRenderer = oldComponentRenderersList[oldItemPosition]
            val newComponentRenderer = newComponentRenderersList[newItemPosition]

            return oldComponentRenderer.hasSameContent(newComponentRenderer)
        }

        /**
         * Identity rests only on stableId, and DiffUtil checks contents only for pairs that pass
         * this test.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldComponentRenderer = oldComponentRenderersList[oldItemPosition]
            val newComponentRenderer = newComponentRenderersList[newItemPosition]

            return oldComponentRenderer.stableId() == newComponentRenderer.stableId()
        }

        override fun getNewListSize(): Int {
            return newComponentRenderersList.size
        }

        override fun getOldListSize(): Int {
            return oldComponentRenderersList.size
        }
    }
}
