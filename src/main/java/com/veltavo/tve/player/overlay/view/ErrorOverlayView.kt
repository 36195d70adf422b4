/*
 * Shows a player error screen from a view model's error state: while attached, each emitted
 * ErrorUIModel fills the title, message and buttons and is reported through trackPlayerError. The
 * primary button dispatches a retry or dismiss action chosen by error code, and the back button
 * dispatches a back action and then finishes the hosting activity. bindViewModel has to run before
 * attach, since attach, detach and every click read the lateinit viewModel.
 */
package com.veltavo.tve.player.overlay.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.veltavo.common.findActivity
import com.veltavo.player.extension.isTelevision
import com.veltavo.player.ui.common.util.StartStopLifecycleOwner
import com.veltavo.tve.databinding.ErrorViewBinding
import com.veltavo.tve.eventmanager.componenteventtriggers.ErrorEventTrigger
import com.veltavo.tve.player.model.ErrorUIModel
import com.veltavo.tve.player.overlay.error.ErrorAction
import com.veltavo.tve.player.overlay.error.PlayerErrorOverlayContract
import com.veltavo.tve.ui.components.utils.ClickType

class ErrorOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val lifecycleOwner: StartStopLifecycleOwner = StartStopLifecycleOwner()
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The first access inflates the layout and adds it to this view, which happens when the first
     * model is drawn.
     */
    private val binding: ErrorViewBinding by lazy {
        ErrorViewBinding.inflate(LayoutInflater.from(context), this, true)
    }

    internal lateinit var viewModel: PlayerErrorOverlayContract

    /**
     * Each emission redraws the view first and then tracks the error, with the same resolved
     * strings.
     */
    private fun observeErrorModel() =
        viewModel.errorState.observe(lifecycleOwner) { model ->
            setErrorView(model)
            sendErrorEvent(model)
        }

    private fun onRetryClicked(errorUIModel: ErrorUIModel, view: View) =
        viewModel.dispatchAction(buildErrorAction(errorUIModel))

    /**
     * If no activity is found from the context, only the back action is dispatched.
     */
    private fun onBackClicked(view: View) {
        viewModel.dispatchAction(ErrorAction.BackAction(ClickType.BACKBUTTON.getClickValue()))
        context.findActivity()?.finish()
    }

    private fun setErrorView(errorUIModel: ErrorUIModel) {
        binding.errorTitle.setText(context.getString(errorUIModel.errorTitle))
        binding.errorMessage.setText(context.getString(errorUIModel.errorMessage))

        binding.button.apply {
            isVisible = errorUIModel.showButton
            setText(context.getString(errorUIModel.buttonText))
            // The listener captures this model, and each emission replaces it, so a click always
            // acts on the newest error.
            setOnClickListener { view -> onRetryClicked(errorUIModel, view) }
        }

        binding.backButton.setOnClickListener { view -> onBackClicked(view) }

        // The back label and initial focus are set only on television, with focus on the primary
        // button when it is shown and on back otherwise.
        if (context.isTelevision()) {
            binding.backButton.setText(context.getString(errorUIModel.backButtonText))
            if (errorUIModel.showButton) binding.button.requestFocus()
            else binding.backButton.requestFocus()
        }
    }

    fun buildErrorAction(errorUIModel: ErrorUIModel): ErrorAction {
        val resolvedText = context.getString(errorUIModel.buttonText)
        // Only error code 10000 offers a retry; every other error is dismissed
        return when (errorUIModel.errorCode) {
            10000 -> ErrorAction.RetryAction(
                buttonText = resolvedText
            )

            else -> ErrorAction.DismissAction(
                buttonText = resolvedText
            )
        }
    }

    fun bindViewModel(viewModel: PlayerErrorOverlayContract) {
        this.viewModel = viewModel
    }

    fun sendErrorEvent(errorUIModel: ErrorUIModel) {
        // The tracked event carries text rather than resource ids, so code 10000 becomes "10000".
        val errorCode = errorUIModel.errorCode.toString()
        val errorTitle = context.getString(errorUIModel.errorTitle)
        val errorMessage = context.getString(errorUIModel.errorMessage)
        val assetTypeFormConsumableId = errorUIModel.errorPostfixType

        viewModel.trackPlayerError(ErrorEventTrigger(errorCode, errorTitle, errorMessage, assetTypeFormConsumableId))
    }

    /**
     * Each attach starts the owner and observes; detach stops the owner and removes the observer.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        lifecycleOwner.start()
        observeErrorModel()
    }

    override fun onDetachedFromWindow() {
        // The observers are removed before the owner stops and before super runs.
        viewModel.errorState.removeObservers(lifecycleOwner)
        lifecycleOwner.stop()
        super.onDetachedFromWindow()
    }
}
