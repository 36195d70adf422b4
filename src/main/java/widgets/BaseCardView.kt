/*
 * An abstract card that adds the view from getBindingView to itself at construction time.
 * Subclasses fill it from an untyped model in bindItem.
 */
package widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/** A card of a list: [getBindingView] makes its content once, [bindItem] fills it with an item. */
abstract class BaseCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        // getBindingView runs here, before any subclass property is initialised, so it must build
        // its view without them. The suppression silences the warning about exactly this.
        @Suppress("LeakingThis")
        addView(getBindingView())
    }

    abstract fun getBindingView(): View

    abstract fun bindItem(model: Any)
}
