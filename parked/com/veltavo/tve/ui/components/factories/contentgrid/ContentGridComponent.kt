/*
 * Builds a content-grid component that chooses one of several grid, list or carousel views from
 * its template id and feeds component states to it. Its single renderer changes the layout config
 * for secondary poster templates when it is constructed. It posts each state change into a
 * live-data holder. On createView it builds the chosen view and wraps it in a
 * ContentGridComponentView, together with the callbacks, the lifecycle owner, the StateInitializer
 * controller factory and that holder. createView also registers the component as a lifecycle
 * observer, so destroying the owner disposes the disposables of the lazily resolved
 * ContentGridManager. That manager can also force secondary poster templates to be enabled.
 */
package com.veltavo.tve.ui.components.factories.contentgrid

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.veltavo.dlfgo.R
import component.Component
import component.ComponentRenderer
import component.ComponentView
import gridview.ContentGridComponentView
import gridview.ContentGridView
import gridview.DefaultGridView
import gridview.DetailGridView
import gridview.EpisodesListView
import gridview.LinearsCarouselView
import gridview.MyListEpisodesGridView
import gridview.MyListGridView
import gridview.ShowsGridView
import gridview.TabViewsCarouselView
import gridview.TabViewsGridView
import gridview.TopicGridView
import livedata.StateLiveData
import model.ItemType
import state.ComponentState

/**
 * Passes Component the template id and the Show, Video, Channel and Link item types. As a
 * DefaultLifecycleObserver, it receives onDestroy once createView has attached it to a lifecycle.
 */
internal class ContentGridComponent(
    templateId: String,
    private val context: Context
) : Component(
    templateId,
    listOf(
        ItemType.Show,
        ItemType.Video,
        ItemType.Channel,
        ItemType.Link
    )
), pr.c_2, DefaultLifecycleObserver {

    /**
     * Resolves ContentGridManager through InjectLazy on the first read of value; later reads reuse
     * that same instance, so isEnabled and onDestroy see one manager.
     */
    private val lazyProvider = lazy(InjectLazy(getKoin().b, null, null))

    companion object {
        // These template ids get grid layout and a fixed column count in the renderer, and are the
        // only templates isEnabled lets the manager switch on.
        val SECONDARY_POSTER_IDS = listOf("poster-secondary", "poster-secondary-favorite")
    }

    override fun createRenderers(): List<ComponentRenderer> {
        // Returns exactly one renderer; its private stateData is the channel from onStateChanged
        // to the view it creates.
        return listOf(object : ComponentRenderer(this) {
            private val stateData = StateLiveData<ComponentState>()

            init {
                // For example, "poster-secondary" sets isGridLayout to true and the column count
                // to the poster_secondary_columns integer resource; any other template keeps the
                // config unchanged.
                if (SECONDARY_POSTER_IDS.contains(this@ContentGridComponent.templateId)) {
                    config = config.copy(isGridLayout = true)
                    setColumnCount(
                        when (this@ContentGridComponent.templateId) {
                            "poster-secondary",
                            "poster-secondary-favorite" ->
                                this@ContentGridComponent.context.resources.getInteger(R.integer.poster_secondary_columns)
                            else -> -1
                        }
                    )
                }
            }

            override fun onStateChanged(state: ComponentState) {
                // States are posted into stateData, which is the holder given to
                // ContentGridComponentView, so the created view observes them.
                stateData.post(state)
            }

            override fun createView(arguments: Component.Arguments): ComponentView {
                // Each created view registers this component on its owner's lifecycle, which is
                // the only path by which onDestroy, and so the manager cleanup, gets called.
                arguments.lifecycleOwner.lifecycle.addObserver(this@ContentGridComponent)
                val viewContext = arguments.context
                val page = component.page

                // The grid type comes only from the template id; the page matters only for
                // SHOWS_PAGE, and a null page takes the non-my-list path there.
                val content: ContentGridView = when (ContentGridType.fromTemplateId(this@ContentGridComponent.templateId)) {
                    ContentGridType.DETAIL -> {
                        DetailGridView(
                            viewContext,
                            options = GridOptions(
                                gridType = ContentGridType.DETAIL
                            )
                        )
                    }
                    ContentGridType.EPISODES_PAGE -> {
                        DetailGridView(
                            viewContext,
                            options = GridOptions(
                                gridType = ContentGridType.EPISODES_PAGE
                            )
                        )
                    }
                    ContentGridType.LINEARS_CAROUSEL -> {
                        LinearsCarouselView(
                            viewContext,
                            options = GridOptions(
                                gridType = ContentGridType.LINEARS_CAROUSEL
                            )
                        )
                    }
                    // MY_LIST_EPISODES, MY_LIST_VIDEOS and EPISODES_LIST share the same options
                    // apart from gridType: load-more on, no in-place ads and the
                    // no_items_my_list_episodes empty layout.
                    ContentGridType.MY_LIST_EPISODES -> {
                        MyListEpisodesGridView(
                            viewContext,
                            options = GridOptions(
                                isPosterSecondaryStyle = false,
                                isInPlaceAdList = false,
                                gridType = ContentGridType.MY_LIST_EPISODES,
                                isLoadMoreEnabled = true,
                                emptyDataStateLayoutId = R.layout.no_items_my_list_episodes,
                                isEpgPageV1Enabled = true
                            )
                        )
                    }
                    ContentGridType.MY_LIST_SHOWS -> {
                        MyListGridView(
                            viewContext,
                            options = GridOptions(
                                gridColumnsSpanCount = viewContext.resources.getInteger(R.integer.poster_secondary_columns),
                                isPosterSecondaryStyle = true,
                                isInPlaceAdList = false,
                                gridType = ContentGridType.MY_LIST_SHOWS,
                                isLoadMoreEnabled = true,
                                emptyDataStateLayoutId = R.layout.no_items_my_list_shows
                            )
                        )
                    }
                    ContentGridType.MY_LIST_VIDEOS -> {
                        MyListGridView(
                            viewContext,
                            options = GridOptions(
                                isPosterSecondaryStyle = false,
                                isInPlaceAdList = false,
                                gridType = ContentGridType.MY_LIST_VIDEOS,
                                isLoadMoreEnabled = true,
                                emptyDataStateLayoutId = R.layout.no_items_my_list_episodes,
                                isEpgPageV1Enabled = true
                            )
                        )
                    }
                    ContentGridType.SHOWS_PAGE -> {
                        // On "my-list-page" the shows grid becomes a my-list grid with the my-list
                        // empty layout. Elsewhere ShowsGridView gets an empty layout only on
                        // "tabbed-shows-page"; any other or null page passes null, so no empty
                        // layout is set.
                        if (page?.pageName == "my-list-page") {
                            MyListGridView(
                                viewContext,
                                options = GridOptions(
                                    gridColumnsSpanCount = viewContext.resources.getInteger(R.integer.poster_secondary_columns),
                                    isPosterSecondaryStyle = true,
                                    isInPlaceAdList = false,
                                    gridType = ContentGridType.SHOWS_PAGE,
                                    isLoadMoreEnabled = true,
                                    emptyDataStateLayoutId = R.layout.no_items_my_list_shows,
                                    isEpgPageV1Enabled = true
                                )
                            )
                        } else {
                            ShowsGridView(
                                viewContext,
                                options = GridOptions(
                                    gridColumnsSpanCount = viewContext.resources.getInteger(R.integer.poster_secondary_columns),
                                    isPosterSecondaryStyle = true,
                                    isInPlaceAdList = false,
                                    gridType = ContentGridType.SHOWS_PAGE,
                                    isLoadMoreEnabled = true,
                                    emptyDataStateLayoutId = if (page?.pageName == "tabbed-shows-page")
                                        R.layout.no_items_browse_shows_poster_secondary else null
                                )
                            )
                        }
                    }
                    ContentGridType.TOPIC_PAGE -> {
                        TopicGridView(
                            viewContext,
                            options = GridOptions(
                                gridType = ContentGridType.TOPIC_PAGE
                            )
                        )
                    }
                    ContentGridType.TAB_VIEWS_CAROUSEL -> {
                        TabViewsCarouselView(
                            viewContext,
                            options = GridOptions(
                                isPosterSecondaryStyle = false,
                                gridType = ContentGridType.TAB_VIEWS_CAROUSEL
                            )
                        )
                    }
                    ContentGridType.TAB_VIEWS_GRID -> {
                        TabViewsGridView(
                            viewContext,
                            options = GridOptions(
                                isPosterSecondaryStyle = false,
                                isInPlaceAdList = false,
                                gridType = ContentGridType.TAB_VIEWS_GRID
                            )
                        )
                    }
                    ContentGridType.EPISODES_LIST -> {
                        EpisodesListView(
                            viewContext,
                            options = GridOptions(
                                isPosterSecondaryStyle = false,
                                isInPlaceAdList = false,
                                gridType = ContentGridType.EPISODES_LIST,
                                isLoadMoreEnabled = true,
                                emptyDataStateLayoutId = R.layout.no_items_my_list_episodes,
                                isEpgPageV1Enabled = true
                            )
                        )
                    }
                    // Catch for when ContentGridType is null (i.e. default), basically, else branch
                    else -> DefaultGridView(viewContext)
                }

                // The controller factory is passed here as a function and not as a built
                // controller.
                return ContentGridComponentView(
                    content,
                    arguments.callbacks,
                    arguments.lifecycleOwner,
                    StateInitializer(arguments),
                    stateData
                )
            }

            // Detail and standard templates never count as the same content
            override fun hasSameContent(componentRenderer: ComponentRenderer): Boolean {
                val isDetailTemplate = when (component.templateId) {
                    "detail-favorite",
                    "standard",
                    "detail" -> true
                    else -> false
                }
                // Beyond the template rule, hideWhenEmpty makes an empty item list never match.
                // For example, two renderers that both hold no items and have hideWhenEmpty true
                // return false; with hideWhenEmpty false, they return true because the empty lists
                // are equal.
                return !isDetailTemplate &&
                    (!component.hideWhenEmpty || items().isNotEmpty()) &&
                    items() == componentRenderer.items()
            }
        })
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Reading value here resolves the manager if nothing has touched it before.
        lazyProvider.value.disposables.dispose()
    }

    override fun isEnabled(): Boolean {
        // The && short-circuits, so for non-secondary templates the manager is not resolved here
        // and the base rule decides.
        return if(templateId in SECONDARY_POSTER_IDS && lazyProvider.value.isEnabled){
            true
        } else {
            super.isEnabled()
        }
    }
    override fun getKoin(): pr.a_2 = pr.c_2.a_2.a()
}
