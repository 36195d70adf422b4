package com.veltavo.tve.ui.components.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import org.koin.core.component.KoinComponent

/** A view that shows one model: its content comes from [getBindingView], filled by [bindModel]. */
abstract class BaseItemView<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), KoinComponent {

    init {
        addView(getBindingView())
    }

    abstract fun getBindingView(): View

    abstract fun bindModel(model: T)

    fun bind(model: T) = bindModel(model)
}
