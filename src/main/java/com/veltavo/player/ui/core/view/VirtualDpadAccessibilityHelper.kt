/*
 * Exposes five virtual accessibility elements on a host view and turns accessibility actions on
 * them into DPAD key codes passed to a callback. The delegate creates an inner node provider on
 * first request. The provider describes the host as a root with children 0 to 4 and handles focus,
 * click and clear-focus actions on them. Events from both classes go out through the host's
 * parent, so nothing is sent while the host has no parent. Clicking any element yields
 * DPAD_CENTER, while focusing a direction element yields that direction's key.
 */
package com.veltavo.player.ui.core.view

import android.graphics.Rect
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat

/**
 * An accessibility delegate that exposes a virtual DPAD (center, up, left, right and down
 * elements) on the host view. Focusing a direction element or clicking forwards the matching
 * DPAD key code to [virtualDpadEventCallback].
 */
internal class VirtualDpadAccessibilityHelper(
    view: View,
    private val virtualDpadEventCallback: (Int) -> Unit
) : AccessibilityDelegateCompat() {

    private var hostView: View = view

    private var dpadNodeProvider: DpadNodeProvider? = null

    /**
     * Returns the accessibility node provider for the host view, creating it on first use.
     */
    override fun getAccessibilityNodeProvider(host: View): AccessibilityNodeProviderCompat? {
        // The provider is built once and reused. The first request also announces focus on the
        // center element, so accessibility focus starts there.
        if (dpadNodeProvider == null) {
            dpadNodeProvider = DpadNodeProvider()
            sendWindowContentChangedEvent()
        }
        return dpadNodeProvider
    }

    private fun sendAccessibilityEvent(
        eventType: Int,
        virtualViewId: Int
    ) {

        // Without a parent there is nowhere to request the send, so the event is silently dropped.
        if (hostView.parent != null) {
            val event = AccessibilityEvent.obtain()?.also { event ->
                event.eventType = eventType
                // The package name falls back to an empty string when the host has no context.
                event.packageName = hostView.context?.packageName ?: ""
                event.setSource(hostView, virtualViewId)
            }
            hostView.parent.requestSendAccessibilityEvent(
                hostView, event
            )
        }
    }

    /**
     * Sends a view-accessibility-focused event for the center element. It runs when the provider
     * is created and after every focus action, so each focus move ends with the center element
     * reported as focused.
     */
    fun sendWindowContentChangedEvent() {
        sendAccessibilityEvent(
            eventType = AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED,
            virtualViewId = CENTER_ID
        )
    }

    private fun invokeDpadCallback(key: Int) {
        virtualDpadEventCallback(key)
    }

    private inner class DpadNodeProvider : AccessibilityNodeProviderCompat() {

        // Bounds of the center, up, left, right and down elements, indexed by element id
        var virtualViewBounds: Array<Rect> = arrayOf(
            Rect(-5, 4, -4, 5),
            Rect(-6, 1, -3, 2),
            Rect(-8, 3, -7, 6),
            Rect(-2, 3, -1, 6),
            Rect(-6, 7, -3, 8)
        )

        override fun createAccessibilityNodeInfo(virtualViewId: Int): AccessibilityNodeInfoCompat {
            val node: AccessibilityNodeInfoCompat
            // NO_ID asks for the host itself, which is returned as the root with one child per
            // bounds entry. The array size therefore sets how many elements exist.
            if (virtualViewId == View.NO_ID) {
                node = AccessibilityNodeInfoCompat.obtain(hostView)
                for (dpadElement in virtualViewBounds.indices) {
                    node.addChild(hostView, dpadElement)
                }
            } else {
                node = AccessibilityNodeInfoCompat.obtain(hostView, virtualViewId)
                // Ids outside 0 to 4 get a bare node with no actions, bounds or parent.
                if (virtualViewId >= 0 && virtualViewId < virtualViewBounds.size) {
                    node.isEnabled = true
                    node.isVisibleToUser = true
                    node.setBoundsInParent(virtualViewBounds[virtualViewId])
                    node.setParent(hostView)
                    node.addAction(AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS)
                    node.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK)
                    node.isFocusable = true
                    node.setContentDescription("\u0000")
                }
            }
            return node
        }

        override fun performAction(
            virtualViewId: Int,
            action: Int,
            arguments: Bundle?
        ): Boolean {
            when (action) {
                AccessibilityNodeInfoCompat.ACTION_CLICK -> {
                    // Click always maps to center, whichever element was clicked; for example,
                    // clicking element 3 (right) still sends DPAD_CENTER.
                    invokeDpadCallback(KeyEvent.KEYCODE_DPAD_CENTER)
                    return true
                }
                AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS -> {
                    // Focusing a direction element sends its DPAD key; the center element sends none.
                    when (virtualViewId) {
                        UP_ID -> invokeDpadCallback(KeyEvent.KEYCODE_DPAD_UP)
                        LEFT_ID -> invokeDpadCallback(KeyEvent.KEYCODE_DPAD_LEFT)
                        RIGHT_ID -> invokeDpadCallback(KeyEvent.KEYCODE_DPAD_RIGHT)
                        DOWN_ID -> invokeDpadCallback(KeyEvent.KEYCODE_DPAD_DOWN)
                    }
                    // Focus on the center element (id 0) sends no key but still triggers this
                    // event and returns true.
                    sendWindowContentChangedEvent()
                    return true
                }
                AccessibilityNodeInfoCompat.ACTION_CLEAR_ACCESSIBILITY_FOCUS -> {
                    // Clearing focus reports the element that lost focus rather than the center.
                    sendAccessibilityEvent(
                        eventType = AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED,
                        virtualViewId = virtualViewId
                    )
                    return true
                }
            }

            // Any other action, such as a long click, is reported as not handled.
            return false
        }
    }

    private companion object {
        /**
         * These ids double as indices into virtualViewBounds, so their order must match the
         * array's order.
         */
        const val CENTER_ID: Int = 0
        const val UP_ID: Int = 1
        const val LEFT_ID: Int = 2
        const val RIGHT_ID: Int = 3
        const val DOWN_ID: Int = 4
    }
}
