/*
 * Backs the fullscreen container with a fullscreen Dialog built at construction; the base class's
 * contentView is ready by then, because the superclass constructor runs first. hideView and
 * showView only hide and show that dialog, while detachWindow dismisses it for good.
 */
package com.veltavo.player.ui.core.view

import android.app.Dialog
import android.content.Context
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.Window
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner

/**
 * Fullscreen host that shows the player container in a fullscreen [Dialog] over the activity.
 * Key events in the dialog go to the player view first, back presses to [backPressedCallback].
 */
internal class DialogFullscreenDelegate(
    context: Context,
    lifecycleOwner: LifecycleOwner?,
    registryOwner: SavedStateRegistryOwner?,
    backPressedCallback: () -> Unit,
    private val playerViewDispatchKeyEvent: (KeyEvent) -> Boolean,
) : FullscreenDelegate(
    context = context,
    backPressedCallback = backPressedCallback,
) {
    private var dialog: Dialog? = object : Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
        override fun dispatchKeyEvent(event: KeyEvent): Boolean {
            // Back is consumed on both key down and key up so the dialog's own handling never
            // runs; the callback fires once, on up.
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP) backPressedCallback()
                return true
            }
            // The player view sees every other key first; the dialog's default handling gets only
            // what it leaves.
            return playerViewDispatchKeyEvent(event) || super.dispatchKeyEvent(event)
        }
    }.apply {
        // Not cancelable, so back presses and touches outside never cancel the dialog directly.
        setCancelable(false)
        setContentView(
            contentView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        // Views inside the dialog look their owners up from the view tree.
        lifecycleOwner?.let { contentView.setViewTreeLifecycleOwner(it) }
        registryOwner?.let { contentView.setViewTreeSavedStateRegistryOwner(it) }
    }

    override var window: Window? = dialog?.window

    override fun hideView() {
        dialog?.hide()
    }

    override fun showView() {
        contentView.visibility = android.view.View.VISIBLE
        dialog?.show()
    }

    /**
     * After this, showView only sets visibility, since the dialog is gone.
     */
    override fun detachWindow() {
        dialog?.dismiss()
        dialog = null
        window = null
    }
}
