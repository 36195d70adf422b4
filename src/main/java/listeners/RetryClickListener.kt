/*
 * A click listener that looks for something to retry in a fixed order: the target itself, then the
 * parents of a target view, then the activity behind the view's context.
 */
package listeners

import android.app.Activity
import android.content.ContextWrapper
import android.view.View

/**
 * Retries on click: the [target] when it is [Retryable], else the nearest [Retryable] among a
 * target view's parents, else the view's activity when that is [Retryable].
 */
class RetryClickListener(private val target: Any) : View.OnClickListener {

    override fun onClick(view: View) {
        retryable()?.retry()
    }

    private fun retryable(): Retryable? {
        if (target is Retryable) return target
        // A target that is neither Retryable nor a View yields null, and the click does nothing.
        val view = target as? View ?: return null
        var parent = view.parent
        while (parent != null) {
            if (parent is Retryable) return parent
            parent = parent.parent
        }
        var context = view.context
        // Unwraps ContextWrapper layers, such as themed wrappers, until it reaches an Activity or
        // a context that is not a wrapper. Only that final context is checked.
        while (context is ContextWrapper && context !is Activity) context = context.baseContext
        return context as? Retryable
    }
}
