/*
 * Pairs a component view with its click listener and binds renderers into that view.
 */
package renderer

import android.view.View
import com.veltavo.luna.templateengine.ComponentRenderer
import com.veltavo.luna.templateengine.ComponentView

/** Holds a renderer's view in the page list and fills it with the renderer's items. */
class RendererBinder(
    private val componentView: ComponentView,
    private val clickListener: ComponentRenderer.ClickListener?
) {
    val view: View
        get() = componentView.view

    fun bind(renderer: ComponentRenderer) {
        val items = renderer.items()
        componentView.bind(renderer, items, clickListener)
        // items() is called once. The same list both fills the view and is stored on the renderer
        // as lastBoundItems, so the two stay in step.
        renderer.lastBoundItems = items
    }
}
