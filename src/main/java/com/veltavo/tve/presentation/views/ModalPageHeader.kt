/*
 * A page header item whose only behavior is a close button. getBindingView inflates the layout and
 * stores the binding, which must happen before bindModel reads it. Each bindModel replaces the
 * click listener, which runs the model's close callback and then tracks a CLOSE click.
 */
package com.veltavo.tve.presentation.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.veltavo.tve.databinding.ModalPageHeaderBinding
import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.eventtracker.click.model.ClickEvent
import com.veltavo.tve.ui.components.utils.ClickType
import com.veltavo.tve.ui.components.views.BaseItemView
import org.koin.core.component.inject

class ModalPageHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseItemView<ModalPageHeader.Model>(context, attrs, defStyleAttr) {

    private lateinit var binding: ModalPageHeaderBinding

    private val eventManagerLazy = inject<EventTracker>()
    val eventManager by eventManagerLazy

    override fun bindModel(model: Model) {
        binding.closeButton.setOnClickListener {
            // The callback runs before tracking, so the click is recorded even if the callback
            // closes the page.
            model.onCloseButtonClick()
            eventManager.trackClick(ClickEvent(ClickType.CLOSE.asString))
        }
    }

    override fun getBindingView(): View {
        binding = ModalPageHeaderBinding.inflate(LayoutInflater.from(context), this, false)
        return binding.root
    }

    /**
     * Carries only the close action, so models are equal only when they hold the same function
     * instance.
     */
    data class Model(val onCloseButtonClick: () -> Unit)
}
