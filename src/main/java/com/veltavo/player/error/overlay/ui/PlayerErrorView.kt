/*
 * Constraint layout for the player's error overlay whose lifecycle owner follows window
 * attachment: attaching starts it and detaching stops it. Child views are found by their
 * ErrorOverlayIds keys lazily, so each lookup runs on first access, once the children exist, and
 * is cached after that.
 */
package com.veltavo.player.error.overlay.ui

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.veltavo.player.error.overlay.ErrorOverlayIds
import com.veltavo.player.error.overlay.model.ErrorOverlayModel
import com.veltavo.player.ui.common.util.StartStopLifecycleOwner

/**
 * With JvmOverloads, the constructors used for inflation take the default, so each view gets its
 * own lifecycle owner unless one is passed in.
 */
class PlayerErrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val viewLifecycleOwner: StartStopLifecycleOwner = StartStopLifecycleOwner()
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val errorCodeText: TextView by lazy { findViewById(ErrorOverlayIds.ERROR_CODE) }
    private val supportText: TextView by lazy { findViewById(ErrorOverlayIds.SUPPORT_TEXT) }
    private val buttonErrorRetry: TextView by lazy { findViewById(ErrorOverlayIds.RETRY_BUTTON) }
    private val messageText: TextView by lazy { findViewById(ErrorOverlayIds.MESSAGE_TEXT) }
    private val iconError: ImageView by lazy { findViewById(ErrorOverlayIds.ERROR_ICON) }
    private val castErrorButton: Button by lazy { findViewById(ErrorOverlayIds.CAST_ERROR_BUTTON) }

    private val rootLayout: ViewGroup = this

    /**
     * Applies [uiModel] to the error view. Non-cast errors need the action handler, which is
     * never assigned, so they fail here.
     */
    private fun setErrorView(uiModel: ErrorOverlayModel) {
        if (!uiModel.isCastError) {
            throw UninitializedPropertyAccessException("lateinit property actionHandler has not been initialized")
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stopping only after the superclass call keeps detach handling in the same order as
        // attach, which is mirrored below.
        viewLifecycleOwner.stop()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Started once the view is attached, so the owner is active only while the view is on
        // screen.
        viewLifecycleOwner.start()
    }
}
