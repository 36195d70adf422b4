/*
 * Owns a full-window FrameLayout that temporarily adopts the player view. attach records the
 * view's parent, index and layout params before moving it in, and exit uses that record to return
 * it, so calls must pair and a second attach while active is ignored. Subclasses decide how
 * contentView reaches the screen through showView, hideView and detachWindow, and release runs
 * exit before detaching.
 */
package com.veltavo.player.ui.core.view

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout

/**
 * Fullscreen host of the player container: [attach] moves the container out of its parent into
 * [contentView], shown over the whole window; [exit] puts it back where it was.
 */
internal abstract class FullscreenDelegate(
    context: Context,
    private val backPressedCallback: () -> Unit,
) {
    abstract var window: Window?

    val contentView: FrameLayout = FrameLayout(context).apply {
        visibility = View.GONE
        // Focusable in touch mode so the requestFocus in attach lands here and this listener sees
        // the back key; only back key up is consumed.
        isFocusableInTouchMode = true
        setOnKeyListener { _, keyCode, event ->
            val isBack = keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP
            if (isBack) backPressedCallback()
            isBack
        }
    }

    var isActive: Boolean = false
        private set

    private var attachedView: View? = null
    private var originalParent: ViewGroup? = null
    /**
     * Stays -1 when the view had no parent.
     */
    private var originalIndex: Int = -1
    private var originalLayoutParams: ViewGroup.LayoutParams? = null

    abstract fun hideView()

    abstract fun showView()

    abstract fun detachWindow()

    fun attach(view: View) {
        if (isActive) return
        val parent = view.parent as? ViewGroup
        originalParent = parent
        originalIndex = parent?.indexOfChild(view) ?: -1
        originalLayoutParams = view.layoutParams
        parent?.removeView(view)
        contentView.addView(
            view,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        attachedView = view
        isActive = true
        showView()
        contentView.requestFocus()
    }

    fun exit() {
        if (!isActive) return
        val view = attachedView
        contentView.removeAllViews()
        if (view != null) {
            val parent = originalParent
            val layoutParams = originalLayoutParams
            when {
                // A view that had no parent is left detached.
                parent == null -> Unit
                // The index is capped at the current child count: a saved index of 3 with only 2
                // children left appends at 2.
                layoutParams != null -> parent.addView(view, originalIndex.coerceAtMost(parent.childCount), layoutParams)
                else -> parent.addView(view, originalIndex.coerceAtMost(parent.childCount))
            }
        }
        attachedView = null
        originalParent = null
        isActive = false
        hideView()
    }

    fun release() {
        exit()
        (contentView.parent as? ViewGroup)?.removeView(contentView)
        detachWindow()
    }
}
