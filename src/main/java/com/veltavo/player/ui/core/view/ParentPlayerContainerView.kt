package com.veltavo.player.ui.core.view

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.savedstate.SavedStateRegistryOwner
import com.veltavo.player.config.UiMode
import com.veltavo.player.extension.findActivity
import com.veltavo.player.extension.isAccessibilityEnabled
import com.veltavo.player.featureconfig.FeatureConfigProvider
import com.veltavo.player.ui.common.util.ConfigChangeDescriber
import com.veltavo.player.ui.core.R
import com.veltavo.player.utils.log.PlayerLogger

/**
 * A [FrameLayout] with an embedded and child [PlayerViewHolder]
 */
class ParentPlayerContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
    lifecycleOwner: LifecycleOwner? = null,
    savedStateRegistryOwner: SavedStateRegistryOwner? = null,
    val supportedUiMode: UiMode? = UiMode.FULLSCREEN_LANDSCAPE_AND_LANDSCAPE_AND_PORTRAIT,
    private val backButtonClickListener: () -> Boolean = { false },
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes),
    PlayerContainer,
    AccessibilityManager.AccessibilityStateChangeListener {

    /**
     * Storing the active configuration from the device to handle config changes
     */
    private var lastConfiguration: Configuration

    // Orientation the activity requested at construction; restored on detach so a landscape request
    // made for fullscreen does not outlive this view.
    private val originalOrientation: Int

    val defaultPlayerView = PlayerViewHolder(context)
    private var accessibilityManager: AccessibilityManager? = null

    private val fullscreenDelegate: FullscreenDelegate

    init {
        isClickable = true
        isFocusable = true
        descendantFocusability = FOCUS_AFTER_DESCENDANTS

        // The window-based delegate needs the hosting activity's window, so it is chosen only when
        // an activity can be found; otherwise the DialogFullscreenDelegate is used even with the flag
        // on.
        if (FeatureConfigProvider.isSingleWindowFullscreenDialogEnabled() &&
            context.findActivity()?.window != null
        ) {
            PlayerLogger.infoWithTag(TAG, "Using single window fullscreen player dialog.")
            fullscreenDelegate = WindowFullscreenDialog(
                context = context,
                backPressedCallback = ::onBackPressed,
                window = context.findActivity()?.window,
            )
        } else {
            fullscreenDelegate = DialogFullscreenDelegate(
                context = context,
                lifecycleOwner = lifecycleOwner,
                registryOwner = savedStateRegistryOwner,
                backPressedCallback = ::onBackPressed,
                playerViewDispatchKeyEvent = ::dispatchKeyEvent
            )
        }

        // Both values are read after the delegate is built, so neither delegate sees them during
        // construction.
        lastConfiguration = Configuration(context.resources.configuration)
        originalOrientation = context.findActivity()?.requestedOrientation ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        id = R.id.parent_player_container_view
    }

    fun setAccessibilityClickMode(enabled: Boolean) {
        if (enabled) {
            defaultPlayerView.setOnClickListener {
                PlayerLogger.debug("Accessibility- defaultPlayerView clicked")
                defaultPlayerView.handleKeyEvent(
                    KeyEvent(
                        KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_DPAD_CENTER
                    )
                )
            }
        } else {
            // A no-op listener is set rather than null, so the view stays clickable but clicks no
            // longer reach the player as DPAD center.
            defaultPlayerView.setOnClickListener {
                PlayerLogger.debug("Accessibility- on click listener removed")
            }
        }
    }

    /**
     * Enters full screen mode by attaching this container to the fullscreen delegate and
     * switching [defaultPlayerView] to full screen mode. Requests landscape orientation
     * unless the activity is already in landscape.
     *
     * @return True if enter full screen is successful, false if it was already in full screen
     */
    override fun enterFullscreen(): Boolean {
        // Guards against attaching this container to the delegate twice; callers get false for a
        // repeat request.
        if (fullscreenDelegate.isActive) return false

        val activity = context.findActivity()

        // A null activity also counts as not landscape, so landscape is requested, which
        // setOrientation silently ignores without an activity.
        if (activity?.resources?.configuration?.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        }

        // The delegate is attached before the player view switches mode, so the player view's
        // fullscreen layout runs inside the fullscreen host.
        fullscreenDelegate.attach(this)
        defaultPlayerView.setFullscreen(true)

        return true
    }

    /**
     * Exits fullscreen mode and switches [defaultPlayerView] back to its normal mode.
     *
     * @param unlockOrientation True to request portrait orientation and then release the
     *                          orientation request.
     * @return always true
     */
    override fun exitFullscreen(unlockOrientation: Boolean): Boolean {
        if (unlockOrientation) {
            // Requesting portrait first forces the rotation back, and releasing to unspecified
            // afterwards lets the sensor or user decide again instead of keeping portrait locked.
            setOrientation(orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            setOrientation(orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        }
        fullscreenDelegate.exit()
        defaultPlayerView.setFullscreen(false)
        return true
    }

    /**
     * Leaves fullscreen mode when the back button is pressed, unless [backButtonClickListener]
     * handled it or the UI mode is fullscreen only.
     */
    fun onBackPressed() {
        if (backButtonClickListener()) {
            return
        }
        // In fullscreen-only mode back is ignored here, so leaving the screen is up to
        // backButtonClickListener.
        when (this.supportedUiMode) {
            UiMode.ONLY_FULLSCREEN_LANDSCAPE -> {
                // Do nothing
            }
            else -> {
                exitFullscreen(true)
            }
        }
    }

    // The player view gets the first chance to handle key events; media keys it does not
    // handle are consumed here, all other keys go to the default dispatching.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val isConsumed = defaultPlayerView.handleKeyEvent(event)

        // Media keys the player did not handle are reported as consumed so they never reach the
        // default dispatching.
        if (!isConsumed) {
            val shouldBlockAudioKey = when (event.keyCode) {
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> true
                KeyEvent.KEYCODE_MEDIA_REWIND -> true
                KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> true
                KeyEvent.KEYCODE_MEDIA_PLAY -> true
                KeyEvent.KEYCODE_MEDIA_PAUSE -> true
                KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD -> true
                KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD -> true
                else -> false
            }

            return when {
                shouldBlockAudioKey -> true
                else -> super.dispatchKeyEvent(event)
            }
        }
        return isConsumed
    }

    override fun onAccessibilityStateChanged(enabled: Boolean) {
        PlayerLogger.debug("Accessibility- accessibility enabled: $enabled")
        setAccessibilityClickMode(enabled)
    }

    protected override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The player view is added on every attach and removed on every detach, so it is a child
        // only while this container is in a window.
        addView(defaultPlayerView)
    }

    protected override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val description =
            ConfigChangeDescriber.describeDiff(lastConfiguration, newConfig)
        // The previous configuration is passed before being replaced so the player view can
        // compare old and new values.
        defaultPlayerView.applyConfigChange(lastConfiguration, newConfig, description)
        lastConfiguration = Configuration(newConfig)
    }

    protected override fun onDetachedFromWindow() {
        // Restores the orientation captured at construction before the player view is removed.
        setOrientation(originalOrientation)
        removeView(defaultPlayerView)

        super.onDetachedFromWindow()
    }

    override fun release() {
        // The delegate is released first, then listeners and children, and finally this view
        // leaves its parent.
        fullscreenDelegate.release()
        accessibilityManager?.removeAccessibilityStateChangeListener(this)
        defaultPlayerView.removeAllViews()
        removeAllViews()
        (parent as? ViewGroup)?.removeView(this)
    }

    override fun setOrientation(orientation: Int) {
        context.findActivity()?.requestedOrientation = orientation
    }

    // This block runs after the first init, so lastConfiguration and defaultPlayerView are already
    // set here.
    init {
        if (context.isAccessibilityEnabled()) {
            accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
            // Click mode follows the manager's live state; a missing service leaves it disabled.
            setAccessibilityClickMode(accessibilityManager?.isEnabled ?: false)
            accessibilityManager?.addAccessibilityStateChangeListener(this)
        } else {
            // Without accessibility the player view only receives the starting orientation; no
            // state listener is registered, so release has nothing to remove.
            defaultPlayerView.applyOrientation(lastConfiguration.orientation)
        }
    }

    private companion object {
        const val TAG =  "ParentPlayerContainerView"
    }
}
