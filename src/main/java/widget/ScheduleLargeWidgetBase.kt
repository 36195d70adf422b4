/*
 * An abstract frame layout for large schedule cards. A subclass supplies the content view and
 * fills it in bind from an untyped item.
 */
package widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/** A large schedule card: its content comes from [getBindingView], filled by [bind]. */
abstract class ScheduleLargeWidgetBase(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr) {

    init {
        // This runs in the base class's init, before any subclass property is initialised, so
        // getBindingView must not rely on the subclass's own fields.
        addView(getBindingView())
    }

    abstract fun getBindingView(): View

    abstract fun bind(item: Any)
}
