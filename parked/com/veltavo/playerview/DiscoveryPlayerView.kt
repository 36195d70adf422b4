/*
 * Wraps an ExoPlayer PlayerView so that its player, lifecycle provider, ad delegate, controls and
 * debug helpers all come from one per-session scope. During construction the view hands its
 * resolved attributes and itself to the player and registers as a lifecycle observer. Later the
 * controls can be rebuilt on a return to portrait. Measuring goes through MeasureCalculator, and
 * saved state passes through the player in both directions. Touches reach the optional debug
 * listener after normal handling.
 */
package com.veltavo.playerview

import android.content.Context
import android.content.res.Configuration
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.lifecycle.b0
import com.veltavo.ads.ssai.AdTechDelegate
import com.veltavo.debugoverlay.DebugOverlayManager
import com.veltavo.debugoverlay.DebugTouchListener
import com.veltavo.di.KoinProvider
import com.veltavo.di.playerSessionQualifier
import com.veltavo.overlay.OverlayViewCoordinator
import com.veltavo.playerview.controls.PlayerControls
import com.veltavo.utils.lifecycle.LifecycleProvider
import com.veltavo.utils.log.Logger
import com.veltavo.videoplayer.DiscoveryPlayer
import com.google.android.exoplayer2.ui.PlayerView
import discovery.koin.core.Koin
import discovery.koin.core.scope.Scope

class DiscoveryPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    resolvedAttrs: PlayerAttributes = PlayerAttributesResolver.resolve(context, attrs),
    koinInstance: Koin = KoinProvider.getKoin(context)
) : PlayerView(context, attrs, defStyleAttr), b0 {

    // Scope shared by the components of one player session
    private val koinScope: Scope = koinInstance.h("playerSession", playerSessionQualifier())
    /**
     * Resolved from the scope on first access and cached from then on; the synchronized lazy mode
     * keeps concurrent first reads on one instance.
     */
    private val lifecycleProvider: LifecycleProvider by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        koinScope.g<LifecycleProvider>(LifecycleProvider::class, null, null)
    }
    private val debugOverlay: DebugOverlayManager? =
        koinScope.l<DebugOverlayManager>(DebugOverlayManager::class, null, null)
    private val debugTouchListener: DebugTouchListener? =
        koinScope.l<DebugTouchListener>(DebugTouchListener::class, null, null)
    /**
     * First read inside the init block, so it is resolved while the view is still being
     * constructed.
     */
    internal val discoveryPlayer: DiscoveryPlayer by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        koinScope.g<DiscoveryPlayer>(DiscoveryPlayer::class, null, null)
    }
    internal val adTechDelegate: AdTechDelegate by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        koinScope.g<AdTechDelegate>(AdTechDelegate::class, null, null)
    }
    private var initialized = false

    private var controlsVisible = false

    /**
     * Kotlin runs this block before the property initializers declared below it, so disposables,
     * measureCalculator and controls are still unassigned here and must not be used.
     */
    init {
        Logger.d("Creating DiscoveryMediaPlayerView - $this")
        discoveryPlayer.applyPlayerAttributes(resolvedAttrs)
        discoveryPlayer.attachPlayerView(this)
        isFocusable = true
        isFocusableInTouchMode = true
        lifecycleProvider.addObserver(this)
    }

    private val disposables = io.reactivex.disposables.b()
    private val measureCalculator = MeasureCalculator(this)
    /**
     * Built with this view as its parameter; setupControls replaces it with a fresh instance.
     */
    private var controls: PlayerControls =
        koinScope.g<PlayerControls>(PlayerControls::class, null) { discovery.koin.core.parameter.b(this) }

    /**
     * Only the bottom padding changes; the other sides keep their current values, and nothing
     * happens when there is no subtitle view.
     */
    private fun setBottomPaddingOfSubtitleView(padding: Int) {
        subtitleView?.apply {
            setPadding(
                paddingLeft,
                paddingTop,
                paddingRight,
                padding
            )
        }
    }

    /**
     * Re-checks the view's parent when the posted call runs, since the parent may differ from the
     * one seen when it was posted.
     */
    private fun notifyParentReady(parent: DiscoveryPlayerView) {
        (parent.parent as? PlayerState)?.apply { onPlayerViewReady() }
    }

    fun setupControls() {
        if (initialized) return
        // The current controls are released before a new instance is taken from the scope.
        controls.release()
        controls = koinScope.g<PlayerControls>(PlayerControls::class, null) { discovery.koin.core.parameter.b(this) }
        // The new instance gets the stored visibility flag, not whatever state the released one
        // had.
        controls.setControlsVisible(controlsVisible)
        // The readiness callback is posted, so the parent hears of it only after the current
        // message finishes.
        if (parent is PlayerState) post { notifyParentReady(this) }
    }

    /**
     * Reads the current controls on each access, so it follows any replacement made by
     * setupControls.
     */
    internal val overlayViewCoordinator: OverlayViewCoordinator
        get() = controls.overlayViewCoordinator

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        newConfig?.run {
            // Only a change to portrait rebuilds the controls; other orientations keep the
            // existing ones.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setupControls()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val dimensions = measureCalculator.calculate(widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(dimensions.widthMeasureSpec, dimensions.heightMeasureSpec)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // The player unwraps its own part of the state first and returns what the superclass
        // should restore.
        super.onRestoreInstanceState(discoveryPlayer.restoreInstanceState(state))
    }

    override fun onSaveInstanceState(): Parcelable? {
        // Mirrors the restore: the superclass state is wrapped by the player before being
        // returned.
        return discoveryPlayer.saveInstanceState(super.onSaveInstanceState())
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Normal touch handling runs first, and its result is returned whether or not a debug
        // listener exists.
        val result = super.onTouchEvent(event)
        debugTouchListener?.onTouchEvent(event)
        return result
    }
}
