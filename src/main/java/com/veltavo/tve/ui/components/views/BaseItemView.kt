/*
 * Base for item views. The view returned by getBindingView is added once, at construction, and
 * bind forwards each model to bindModel.
 */
package com.veltavo.tve.ui.components.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.veltavo.dlfgo.R
import com.veltavo.tve.eventmanager.screeneventtriggers.ImpressionTracker
import com.veltavo.tve.eventmanager.screeneventtriggers.ScreenEvent
import com.veltavo.tve.eventmanager.screeneventtriggers.ScreenEventTriggers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/** A view that shows one model: its content comes from [getBindingView], filled by [bindModel]. */
abstract class BaseItemView<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), KoinComponent {

    /**
     * Koin resolves this lazily, on first use.
     */
    private val screenEventTriggers by inject<ScreenEventTriggers>()

    /**
     * The tracker is created on first use and shares the injected triggers.
     */
    protected val impressionTracker by lazy { ImpressionTracker(screenEventTriggers) }

    init {
        // getBindingView runs inside the base constructor, before any subclass properties are
        // initialized, so it must not rely on them.
        addView(getBindingView())
    }

    abstract fun getBindingView(): View

    abstract fun bindModel(model: T)

    /**
     * Open, so subclasses can add work around bindModel.
     */
    open fun bind(model: T) = bindModel(model)

    protected fun sendEvent(event: ScreenEvent) = screenEventTriggers.send(event)

    /** Whether items marked new show the "new" badge, as the app's settings say. */
    protected fun isNewBadgeEnabled(): Boolean = resources.getBoolean(R.bool.new_badge_enabled)
}
