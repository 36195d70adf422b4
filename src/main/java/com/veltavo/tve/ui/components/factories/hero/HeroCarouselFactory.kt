/*
 * Renders a component as a hero carousel. Each created view owns one HeroCarouselWidget tied to
 * the page's lifecycle owner. Each bind replaces the widget's models and rewires hero clicks to
 * run the item through the host.
 */
package com.veltavo.tve.ui.components.factories.hero

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.veltavo.dlfgo.R
import heropager.HeroCarouselAdapter
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.data.models.ItemType
import com.veltavo.luna.templateengine.ComponentRenderer
import com.veltavo.luna.templateengine.ComponentTemplate
import com.veltavo.luna.templateengine.ComponentView
import com.veltavo.luna.templateengine.LunaComponent
import com.veltavo.tve.ui.components.views.hero.HeroCarouselWidget
import models.HeroModel

/** The hero template: the component's items as the pages of a hero carousel. */
class HeroCarouselFactory(templateId: String) :
    ComponentTemplate(templateId, listOf(ItemType.Video, ItemType.Show, ItemType.Episode, ItemType.Link)) {

    override fun createRenderers(): List<ComponentRenderer> = listOf(
        object : ComponentRenderer(this@HeroCarouselFactory) {
            override fun createView(arguments: LunaComponent.Arguments): ComponentView {
                // Created once per view, so every bind of this view reuses the same widget.
                val widget = HeroCarouselWidget(arguments.context, null, lifecycleOwner = arguments.lifecycleOwner)
                return object : ComponentView {
                    override val view: View
                        get() = widget

                    override fun bind(renderer: ComponentRenderer, items: List<CollectionItem>, clickListener: ComponentRenderer.ClickListener?) {
                        // The subtitle is the video's show name, else its description: a null show
                        // name with description D gives D, and an item without a video gets none.
                        // The click hook is set only when the pager's adapter is a
                        // HeroCarouselAdapter.
                        widget.setModels(items.map { HeroModel(it.title, it.video?.showName ?: it.video?.description, it) })
                        (widget.findViewById<ViewPager2>(R.id.heroViewPager).adapter as? HeroCarouselAdapter)
                            ?.onHeroClick = { model -> arguments.host.run(renderer, model.item) }
                    }
                }
            }
        }
    )
}
