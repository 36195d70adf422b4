/*
 * Base for widgets that host one content view. Construction sets full-width, wrap-content layout
 * params and adds the view from getBindingView; subclasses then push data through setModels.
 */
package widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/** A widget that shows models: its content view comes from [getBindingView], filled by [setModels]. */
abstract class ModelWidget<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * getBindingView runs inside this base constructor, before any subclass property initializers,
     * so it must not read subclass state.
     */
    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(getBindingView())
    }

    abstract fun getBindingView(): View

    abstract fun setModels(model: T)
}
