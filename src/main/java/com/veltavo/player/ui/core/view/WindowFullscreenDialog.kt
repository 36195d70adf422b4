package com.veltavo.player.ui.core.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window

/**
 * A [WindowFullscreenDialog] uses the window that created it to create a fullscreen player.
 * No dialogs are used, and this only works in the same activity.
 * @param [window] Application window used to create and add the new content view.
 */
internal class WindowFullscreenDialog(
    context: Context,
    backPressedCallback: () -> Unit,
    window: Window?,
) : FullscreenDelegate(
    context = context,
    backPressedCallback = backPressedCallback,
) {

    /**
     * Nullable because detachWindow drops the reference; the content view is added only once, at
     * construction.
     */
    override var window: Window? = window

    init {
        this.window?.addContentView(
            contentView, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
    }

    override fun hideView() {
        // Hiding keeps the content view in the window, so showing it again needs no re-adding.
        contentView.visibility = View.GONE
    }

    override fun showView() {
        contentView.visibility = View.VISIBLE
    }

    override fun detachWindow() {
        window = null
    }
}
