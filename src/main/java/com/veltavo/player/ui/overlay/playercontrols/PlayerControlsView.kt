/*
 * Hosts the player control overlay: it inflates its layout into itself, sends button clicks and
 * timebar scrubs to caller-supplied delegates, and copies LiveData values from several
 * data-binding objects onto the child views. Callers pass delegate and data pairs through the two
 * bind overloads, bindData, bindTimebar and bindControlsContainer. Each data object is observed at
 * most once, tracked by identity, and every observer is tied to viewLifecycleOwner, which starts
 * on attach and stops on detach. Stored data objects are observed again in onAttachedToWindow, so
 * binding before attach still takes effect. Timebar geometry is reported back to the non-playback
 * delegate, and ad-break markers become invisible placeholder views laid over the timebar's marker
 * rectangles.
 */
package com.veltavo.player.ui.overlay.playercontrols

import android.content.Context
import android.content.pm.ActivityInfo
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.media3.ui.TimeBar
import androidx.mediarouter.app.MediaRouteButton
import com.veltavo.player.common.models.timeline.AdBreak
import com.veltavo.player.ui.common.ui.AdMarkerTimeBar
import com.veltavo.player.ui.common.util.StartStopLifecycleOwner
import com.veltavo.player.ui.common.util.requestFocusIfSupported
import com.veltavo.player.ui.overlay.playercontrols.databinding.PlayerControlsBinding
import com.veltavo.player.ui.overlay.playercontrols.models.AdAutomationData
import com.veltavo.player.ui.overlay.playercontrols.models.toJson
import com.veltavo.player.utils.findActivityFromView
import com.veltavo.player.utils.isTelevision
import com.veltavo.player.utils.log.PlayerLogger
import com.google.android.gms.cast.framework.CastButtonFactory

/**
 * PlayerControlsView is a layout that includes various playback controls and is used to interact with the playback
 * within the app. Provides methods to control and observe playback status.
 */

internal class PlayerControlsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
    private val viewLifecycleOwner: StartStopLifecycleOwner = StartStopLifecycleOwner()
) :
    ConstraintLayout(context, attrs, defStyleAttr, defStyleRes), ControlsBinder,
    PlayerControlsBinder, PlayerControlsBindable, ControlsDataBinder, ControlsContainerBinder {

    /**
     * Inflated in init with this view as parent. Members used with ?. are nullable in the
     * generated binding, so each use of them does nothing when that view is absent.
     */
    private val binding: PlayerControlsBinding
    /**
     * One child view per ad break, in the same order as the marker list. It is null before any are
     * created and after removal. positionPlaceholderAdMarkers pairs these views with the timebar's
     * marker rects by index.
     */
    private var placeholderAdMarkerViews: List<View>? = null

    /**
     * Each delegate and data pair is stored after its bind call. Keeping the data objects lets
     * onAttachedToWindow hand them to the observe functions again.
     */
    var coreControlsActionDelegate: PlaybackActionDelegate? = null
    var coreControlsDataBinding: PlayerControlsLiveData? = null

    var nonPlaybackControlsActionDelegate: PlayerControlsActions? = null
    var nonPlaybackControlsDataBinding: PlayerControlsDataBindings? = null

    var timebarActionDelegate: SeekCallbacks? = null
    var timebarDataBindings: TimebarDataBindings? = null

    var metadataDataBinding: ControlsDataBindings? = null

    var controlsContainerActions: ControlsContainerActions? = null
    var controlsContainerDataBindings: ControlsContainerDataBindings? = null
    /**
     * Holds the latest focusedOverlayId value. hideOverlayButtons makes no focus changes while it
     * equals "player_skip_section".
     */
    private var currentSectionId: String? = null
    /**
     * Compared by identity (===), so two distinct objects that are equal are both observed.
     * Entries are never removed, so each object gets its observers registered once for the life of
     * this view.
     */
    private val observedDataBindings = mutableListOf<Any>()

    /**
     * Sums the bottomBar bottom margin, the timebar height, and the moreToWatch bottom margin plus
     * height, which count as 0 when that button is absent. Layout params that are not
     * MarginLayoutParams add 0 margin. Example: margin 16 + timebar 48 + button margin 8 + button
     * height 40 = 112.
     */
    private val timeBarPadding: Int
        get() {
            val moreToWatchPadding = binding.buttonPlayerControlsMoreToWatch?.let {
                ((it.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0) + it.height
            } ?: 0
            return ((binding.bottomBar.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0) +
                binding.playerControlsTimebar.height + moreToWatchPadding
        }

    /**
     * Used to add additional padding to timebar to avoid collision with moreToWatch control.
     */
    private fun setTimebarPadding() {
        // The moreToWatch button takes precedence, and the timebar branches run only when that
        // button is absent. A view that is already laid out with no pending layout is reported at
        // once; otherwise a one-shot layout listener waits for its next layout. Padding is
        // reported only when both heights are above zero. If the one-shot listener sees a zero
        // height, nothing is sent and no new listener is added.
        when {
            binding.buttonPlayerControlsMoreToWatch?.isLaidOut == true &&
                !binding.buttonPlayerControlsMoreToWatch.isLayoutRequested -> {
                if (binding.buttonPlayerControlsMoreToWatch.height > 0 && binding.bottomBar.height > 0) {
                    nonPlaybackControlsActionDelegate?.onTimeBarPaddingChanged(timeBarPadding)
                }
            }

            binding.buttonPlayerControlsMoreToWatch != null -> {
                binding.buttonPlayerControlsMoreToWatch.addOnLayoutChangeListener(
                    object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            view: View, left: Int, top: Int, right: Int, bottom: Int,
                            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                        ) {
                            // Removing the listener first makes it fire once, so later layouts do
                            // not report padding again.
                            view.removeOnLayoutChangeListener(this)
                            if (binding.buttonPlayerControlsMoreToWatch.height > 0 && binding.bottomBar.height > 0) {
                                nonPlaybackControlsActionDelegate?.onTimeBarPaddingChanged(timeBarPadding)
                            }
                        }
                    }
                )
            }

            binding.playerControlsTimebar.isLaidOut && !binding.playerControlsTimebar.isLayoutRequested -> {
                if (binding.playerControlsTimebar.height > 0 && binding.bottomBar.height > 0) {
                    nonPlaybackControlsActionDelegate?.onTimeBarPaddingChanged(timeBarPadding)
                }
            }

            else -> {
                binding.playerControlsTimebar.addOnLayoutChangeListener(
                    object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            view: View, left: Int, top: Int, right: Int, bottom: Int,
                            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                        ) {
                            view.removeOnLayoutChangeListener(this)
                            if (binding.playerControlsTimebar.height > 0 && binding.bottomBar.height > 0) {
                                nonPlaybackControlsActionDelegate?.onTimeBarPaddingChanged(timeBarPadding)
                            }
                        }
                    }
                )
            }
        }
    }

    init {
        // FOCUS_AFTER_DESCENDANTS gives focus to this container only when no child, such as the
        // play or pause button, takes it.
        isFocusable = true
        descendantFocusability = FOCUS_AFTER_DESCENDANTS
        setBackgroundColor(
            ContextCompat.getColor(
                context,
                R.color.player_controls_background
            )
        )
        val layoutInflater = LayoutInflater.from(context)
        // Inflation must come before setTimebarPadding, which reads binding. At construction
        // nonPlaybackControlsActionDelegate is still null, so only a deferred layout listener can
        // report to a delegate that is bound later.
        binding = PlayerControlsBinding.inflate(layoutInflater, this)
        setTimebarPadding()
    }

    private fun Int.formatSpeedLabel(): String {
        // A zero multiplier clears the label; 4 becomes "x4".
        return if (this == 0) "" else "x$this"
    }

    private fun markObserved(dataBindings: Any): Boolean {
        // Returns true only the first time a given instance is seen, which lets repeated bind and
        // attach calls register observers only once.
        if (observedDataBindings.any { it === dataBindings }) return false
        observedDataBindings.add(dataBindings)
        return true
    }

    private fun observeCoreControls(dataBindings: PlayerControlsLiveData) {
        // On a repeat call for the same object, nothing is registered and the method returns
        // early.
        if (!markObserved(dataBindings)) return
        dataBindings.playbackState.observe(
            viewLifecycleOwner,
            Observer {
                // The old visibility is captured before the update so the check below can tell
                // when play or pause has just become visible.
                val wasPauseVisible = binding.buttonPlayerControlsPause.visibility == VISIBLE
                val wasPlayVisible = binding.buttonPlayerControlsPlay.visibility == VISIBLE

                binding.buttonPlayerControlsPlay.visibility = if (it.playButtonVisibility) VISIBLE else GONE
                binding.buttonPlayerControlsPause.visibility = if (it.pauseButtonVisibility) VISIBLE else GONE
                // Skip, rewind and fast-forward visibility all follow skipButtonVisibility, while
                // each button's enabled state comes from its own flag.
                binding.buttonPlayerControlsSkipForward?.visibility = if (it.skipButtonVisibility) VISIBLE else GONE
                binding.buttonPlayerControlsSkipBackward?.visibility = if (it.skipButtonVisibility) VISIBLE else GONE
                binding.buttonPlayerControlsSkipForward?.isEnabled = it.skipForwardButtonEnabled
                binding.buttonPlayerControlsSkipBackward?.isEnabled = it.skipBackwardButtonEnabled
                binding.buttonPlayerControlsRewind?.visibility = if (it.skipButtonVisibility) VISIBLE else GONE
                binding.buttonPlayerControlsFastForward?.visibility = if (it.skipButtonVisibility) VISIBLE else GONE
                binding.buttonPlayerControlsRewind?.isEnabled = it.rewindButtonEnabled
                binding.buttonPlayerControlsFastForward?.isEnabled = it.fastForwardButtonEnabled

                // && binds tighter than ||. When pause or play appears after being hidden (for
                // example pause after pressing play), focus moves to the button that is now
                // visible instead of staying on one that is GONE.
                if (it.pauseButtonVisibility && wasPauseVisible.not() ||
                    it.playButtonVisibility && wasPlayVisible.not()
                ) {
                    hideOverlayButtons()
                }
            }
        )

        dataBindings.scrubState.observe(
            viewLifecycleOwner,
            Observer { consumable ->
                binding.textviewPlayerControlsFastForwardMultiplier?.text = consumable.ffwdMultiplier.formatSpeedLabel()
                binding.textviewPlayerControlsRewindMultiplier?.text = consumable.rewMultiplier.formatSpeedLabel()
            }
        )

        dataBindings.isVisible.observe(
            viewLifecycleOwner,
            Observer {
                // Only true cancels auto-hide; false leaves the container's auto-hide untouched.
                if (it) {
                    controlsContainerActions?.cancelAutoHide()
                }
            }
        )

        dataBindings.playheadMs.observe(
            viewLifecycleOwner,
            Observer { position ->
                position?.let { binding.playerControlsTimebar.setPosition(it) }
            }
        )

        dataBindings.title.observe(
            viewLifecycleOwner,
            Observer { title ->
                binding.textviewPlayerControlsPlayheadPosition.text = title
            }
        )
    }

    private fun observeNonPlaybackControls(nonPlaybackControlsDataBinding: PlayerControlsDataBindings) {
        if (!markObserved(nonPlaybackControlsDataBinding)) return
        // The TV check reads getTimeBarPaddingEnabled's current value only when track selection
        // emits. A later change to that flag alone does not move this visibility;
        // setTimelineToggleVisibility handles the swap on TV.
        nonPlaybackControlsDataBinding.getTrackSelectionEnabled().observe(
            viewLifecycleOwner,
            Observer {
                val isTvDevice = context.isTelevision()
                val shouldDisplayForTvTimeline = isTvDevice &&
                    nonPlaybackControlsDataBinding.getTimeBarPaddingEnabled().value == true

                if (shouldDisplayForTvTimeline) {
                    binding.buttonPlayerControlsTimelineTrackControls?.visibility = if (it) VISIBLE else GONE
                } else {
                    binding.buttonPlayerControlsTrackControls.visibility = if (it) VISIBLE else GONE
                }
            }
        )

        nonPlaybackControlsDataBinding.getControlsVisibility().observe(
            viewLifecycleOwner,
            Observer {
                // The loading spinner follows getControlsVisibility.
                binding.progressBarPlayerControlsLoadingSpinner.visibility = if (it) VISIBLE else GONE
            }
        )

        nonPlaybackControlsDataBinding.getLiveEdgeVisible().observe(
            viewLifecycleOwner,
            Observer {
                // Both caption buttons follow the same flag.
                binding.buttonPlayerControlsCaptionsOn?.visibility = if (it) VISIBLE else GONE
                binding.buttonPlayerControlsCaptionsOff?.visibility = if (it) VISIBLE else GONE
            }
        )

        nonPlaybackControlsDataBinding.getCaptionsEnabled().observe(
            viewLifecycleOwner,
            Observer {
                // True locks the activity to sensor landscape. False leaves the orientation as it
                // is.
                if (it) {
                    findActivityFromView()?.requestedOrientation =
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                }
            }
        )

        nonPlaybackControlsDataBinding.getActionEvent().observe(
            viewLifecycleOwner,
            Observer {
                // Every emission releases the container, whatever its value.
                controlsContainerActions?.release()
            }
        )

        nonPlaybackControlsDataBinding.getLiveControlsState().observe(
            viewLifecycleOwner,
            Observer {
                binding.textviewPlayerControlsLiveLabel?.visibility = if (it.liveLabelVisibility) VISIBLE else GONE
                binding.buttonPlayerControlsLive?.visibility = if (it.liveButtonVisibility) VISIBLE else GONE
                binding.textviewPlayerControlsOnNowLabel?.visibility = if (it.onNowLabelVisibility) VISIBLE else GONE
                binding.buttonPlayerControlsOnNow?.visibility = if (it.onNowButtonVisibility) VISIBLE else GONE
            }
        )

        nonPlaybackControlsDataBinding.getTimeBarPaddingEnabled().observe(
            viewLifecycleOwner,
            Observer {
                setTimelineToggleVisibility(it)
            }
        )

        nonPlaybackControlsDataBinding.getMarkersEnabled().observe(
            viewLifecycleOwner,
            Observer {
                setMoreToWatchToggleVisibility(it)
            }
        )

        nonPlaybackControlsDataBinding.getMoreToWatchEnabled().observe(
            viewLifecycleOwner,
            Observer {
                setProblemReportButtonVisibility(it)
            }
        )

        nonPlaybackControlsDataBinding.getTimelineMarkersToggle().observe(
            viewLifecycleOwner,
            Observer {
                setTimeLineToggleState(it)
            }
        )

        // These three observers use the container bindings only if bindControlsContainer ran
        // before this data object was first observed. markObserved blocks a second pass for the
        // same object.
        controlsContainerDataBindings?.hideEvents?.observe(
            viewLifecycleOwner,
            Observer {
                hideOverlayButtons()
            }
        )

        controlsContainerDataBindings?.focusedOverlayId?.observe(
            viewLifecycleOwner,
            Observer {
                currentSectionId = it
            }
        )
        controlsContainerDataBindings?.playingState?.observe(
            viewLifecycleOwner,
            Observer {
                // Keeps the activity window's screen on while playing. onDetachedFromWindow also
                // clears the flag.
                if (it) addKeepScreenOn() else clearKeepScreenOn()
            }
        )
        nonPlaybackControlsDataBinding.getSeekEnabled().observe(
            viewLifecycleOwner,
            Observer {
                // The info button follows getSeekEnabled.
                binding.buttonPlayerControlsInfo?.visibility = if (it) VISIBLE else GONE
            }
        )
    }

    /**
     * setOnClickListener replaces any earlier listener, so binding again swaps in the new delegate
     * for every button.
     */
    private fun bindCoreControlsActions(viewActionDelegate: PlaybackActionDelegate) {
        binding.buttonPlayerControlsPause.setOnClickListener {
            viewActionDelegate.pauseButtonAction()
        }
        binding.buttonPlayerControlsPlay.setOnClickListener {
            viewActionDelegate.playButtonAction()
            // After play, focus is asked for on the pause button.
            binding.buttonPlayerControlsPause.requestFocusIfSupported()
        }
        binding.buttonPlayerControlsSkipForward?.setOnClickListener {
            viewActionDelegate.skipForwardButtonAction()
        }

        binding.buttonPlayerControlsSkipBackward?.setOnClickListener {
            viewActionDelegate.skipBackwardButtonAction()
        }

        binding.buttonPlayerControlsRewind?.setOnClickListener {
            viewActionDelegate.rewindButtonAction()
        }

        binding.buttonPlayerControlsFastForward?.setOnClickListener {
            viewActionDelegate.fastForwardButtonAction()
        }
    }

    /**
     * accomplishes the same as [onAttachedToWindow] and [onDetachedFromWindow] with more control over the flow of
     * data binding.
     * To attach/detach the binding to the view based on other parameters use this method.
     *
     * WARNING: if [StartStopLifecycleOwner.start] is not called your live data observers will never fire!
     */
    override fun bind(
        actionDelegate: PlaybackActionDelegate,
        dataBindings: PlayerControlsLiveData
    ) {
        // The data object is observed first and then stored. When onAttachedToWindow calls observe
        // again with the same object, markObserved makes it a no-op.
        observeCoreControls(dataBindings = dataBindings)
        coreControlsDataBinding = dataBindings
        bindCoreControlsActions(actionDelegate)
        coreControlsActionDelegate = actionDelegate
    }

    private fun observeMetadata(dataBindings: ControlsDataBindings) {
        if (!markObserved(dataBindings)) return
        // Current values are written at once so text appears even before the lifecycle owner
        // starts. Content descriptions are set only here and are not updated by the observers
        // below.
        binding.textviewPlayerControlsTitle?.text = dataBindings.title.value
        binding.textviewPlayerControlsSubtitle?.text = dataBindings.subtitle.value
        binding.textviewPlayerControlsTitle?.contentDescription = dataBindings.title.value
        binding.textviewPlayerControlsSubtitle?.contentDescription = dataBindings.subtitle.value

        dataBindings.title.observe(
            viewLifecycleOwner,
            Observer { headerText ->
                binding.textviewPlayerControlsTitle?.text = headerText
            }
        )

        dataBindings.subtitle.observe(
            viewLifecycleOwner,
            Observer { headerText ->
                binding.textviewPlayerControlsSubtitle?.text = headerText
            }
        )

        dataBindings.isLoading.observe(
            viewLifecycleOwner,
            Observer { isLoading ->
                binding.textviewPlayerControlsTitle?.visibility = if (isLoading) VISIBLE else GONE
                // Title and subtitle are VISIBLE only while isLoading is true.
                binding.textviewPlayerControlsSubtitle?.visibility = if (isLoading) VISIBLE else GONE
            }
        )
    }

    override fun bindData(
        dataBindings: ControlsDataBindings
    ) {
        observeMetadata(dataBindings = dataBindings)
        metadataDataBinding = dataBindings
    }

    private fun bindNonPlaybackControlActions(
        actionDelegate: PlayerControlsActions
    ) {
        // Both track-controls buttons call onPlayNextClick, and both caption-off buttons call
        // onCaptionsOff.
        binding.buttonPlayerControlsTrackControls.setOnClickListener {
            actionDelegate.onPlayNextClick()
        }

        binding.buttonPlayerControlsTimelineTrackControls?.setOnClickListener {
            actionDelegate.onPlayNextClick()
        }

        binding.buttonPlayerControlsCaptionsOn?.setOnClickListener {
            actionDelegate.onCaptionsOn()
        }

        binding.buttonPlayerControlsCaptionsOff?.setOnClickListener {
            actionDelegate.onCaptionsOff()
        }

        binding.buttonPlayerControlsDismiss?.setOnClickListener {
            actionDelegate.onDismissClick()
        }

        binding.buttonPlayerControlsCaptionsOffAlternate?.setOnClickListener {
            actionDelegate.onCaptionsOff()
        }

        binding.buttonPlayerControlsLive.setOnClickListener {
            actionDelegate.onLiveButtonClick()
        }

        binding.buttonPlayerControlsOnNow.setOnClickListener {
            actionDelegate.onOnNowButtonClick()
        }
        binding.buttonPlayerControlsMoreToWatch?.setOnClickListener {
            actionDelegate.onMoreToWatchChanged()
        }
        // CompoundButton also fires this listener when setTimeLineToggleState changes isChecked in
        // code. A state pushed from data is therefore passed back through
        // setTimelineMarkersEnabled.
        binding.togglePlayerControlsTimeline?.setOnCheckedChangeListener { _, isChecked ->
            actionDelegate.setTimelineMarkersEnabled(enabled = isChecked)
        }
        binding.buttonPlayerControlsProblemReport?.setOnClickListener {
            actionDelegate.onProblemReportClick()
        }
        binding.buttonPlayerControlsInfo?.setOnClickListener {
            actionDelegate.onInfoClick()
        }
    }

    /**
     * Accomplishes the same as [onAttachedToWindow] and [onDetachedFromWindow] with more control over the flow of
     * data binding.
     * To attach/detach the binding to the view based on other parameters use this method.
     */
    override fun bind(
        actionDelegate: PlayerControlsActions,
        dataBindings: PlayerControlsDataBindings
    ) {
        // Storing the delegate also lets one-shot listeners from setTimebarPadding and each
        // onLayout pass report to it.
        bindNonPlaybackControlActions(actionDelegate = actionDelegate)
        nonPlaybackControlsActionDelegate = actionDelegate
        observeNonPlaybackControls(nonPlaybackControlsDataBinding = dataBindings)
        nonPlaybackControlsDataBinding = dataBindings
    }

    private fun observeMobileTimeBar(dataBindings: TimebarDataBindings) {
        if (!markObserved(dataBindings)) return
        dataBindings.visibilityState.observe(
            viewLifecycleOwner,
            Observer { uiState ->
                binding.textviewPlayerControlsContentDuration.visibility =
                    if (uiState.contentDurationLabelVisibility) VISIBLE else GONE
                binding.textviewPlayerControlsPlayheadPosition.visibility =
                    if (uiState.playbackProgressLabelVisibility) VISIBLE else GONE
                binding.playerControlsTimebar.visibility = if (uiState.timebarVisibility) VISIBLE else GONE
                // Placeholder marker views show and hide together with the timebar.
                placeholderAdMarkerViews?.forEach { placeholderAdMarkerView ->
                    placeholderAdMarkerView.visibility = if (uiState.timebarVisibility) VISIBLE else GONE
                }
            }
        )

        // Mapping plus distinctUntilChanged means the 500 ms show or hide animation runs only when
        // the value changes. The else branch leaves the scrubber as it is for a null value.
        dataBindings.visibilityState.map { state ->
            state.scrubberVisibility
        }.distinctUntilChanged().observe(
            viewLifecycleOwner,
            Observer {
                when (it) {
                    true -> {
                        binding.playerControlsTimebar.showScrubber(500L)
                        binding.playerControlsTimebar.isFocusable = true
                        binding.playerControlsTimebar.isEnabled = true
                    }

                    false -> {
                        binding.playerControlsTimebar.hideScrubber(500L)
                        binding.playerControlsTimebar.isEnabled = false
                        binding.playerControlsTimebar.isFocusable = false
                    }

                    else -> {}
                }
            }
        )

        dataBindings.title.observe(
            viewLifecycleOwner,
            Observer { playbackProgressText ->
                binding.textviewPlayerControlsPlayheadPosition.text = playbackProgressText
            }
        )

        dataBindings.secondaryTitle.observe(
            viewLifecycleOwner,
            Observer { contentDurationText ->
                binding.textviewPlayerControlsContentDuration.text = contentDurationText
            }
        )

        // The bufferedPosition value sets the timebar duration, and the contentDuration observer
        // below sets its position.
        dataBindings.bufferedPosition.observe(
            viewLifecycleOwner,
            Observer { duration ->
                binding.playerControlsTimebar.setDuration(duration)
            }
        )

        dataBindings.contentDuration.observe(
            viewLifecycleOwner,
            Observer { position ->
                binding.playerControlsTimebar.setPosition(position)
            }
        )

        // The adBreakIndex value is used as a color resource id for both the played color and the
        // scrubber color.
        dataBindings.adBreakIndex.observe(
            viewLifecycleOwner,
            Observer { colorResource ->
                val color = ContextCompat.getColor(context, colorResource)
                binding.playerControlsTimebar.setPlayedColor(color)
                binding.playerControlsTimebar.setScrubberColor(color)
            }
        )

        // The progressPercent value is used as a color resource id for the unplayed color.
        dataBindings.progressPercent.observe(
            viewLifecycleOwner,
            Observer { colorResource ->
                binding.playerControlsTimebar.setUnplayedColor(ContextCompat.getColor(context, colorResource))
            }
        )

        dataBindings.playheadPosition.observe(
            viewLifecycleOwner,
            Observer { playheadPosition ->
                binding.playerControlsTimebar.setKeyTimeIncrementValue(playheadPosition)
            }
        )
        // Each pair is an AdBreak and its start time in ms, and a null list clears all markers.
        // Example: [(a, 60000), (b, 300000)] gives times [60000, 300000], played [false, false],
        // count 2, and placeholders ad_marker_1 and ad_marker_2.
        dataBindings.adBreakMarkers.observe(
            viewLifecycleOwner,
            Observer { markers ->
                val adBreaksWithContentTimeStart = markers.orEmpty()
                val adTimestampsMs = adBreaksWithContentTimeStart.map { it.second }.toLongArray()

                // A new BooleanArray is all false, so every ad group is drawn as unplayed.
                val adHasBeenPlayed = BooleanArray(adTimestampsMs.size)
                binding.playerControlsTimebar.setAdGroupTimes(adTimestampsMs, adHasBeenPlayed, adTimestampsMs.size)

                setupPlaceholderAdMarkerViews(adBreaksWithContentTimeStart)
            }
        )

    }

    private fun bindMobileTimeBarActions(actionDelegate: SeekCallbacks) {
        // addListener adds and does not replace. Each bindTimebar call attaches one more
        // TimeBarListener, so scrubs reach every delegate bound so far.
        binding.playerControlsTimebar.addListener(TimeBarListener(actionDelegate))
    }

    /**
     * Accomplishes the same as [onAttachedToWindow] and [onDetachedFromWindow] with more control over the flow of
     * data binding.
     * To attach/detach the binding to the view based on other parameters use this method.
     *
     * WARNING: if [StartStopLifecycleOwner.start] is not called your live data observers will never fire!
     */
    override fun bindTimebar(actionDelegate: SeekCallbacks, dataBindings: TimebarDataBindings) {
        observeMobileTimeBar(dataBindings)
        timebarDataBindings = dataBindings
        bindMobileTimeBarActions(actionDelegate)
        timebarActionDelegate = actionDelegate
        // Drops any current placeholders; the adBreakMarkers observer builds new ones on its next
        // emission.
        removePlaceholderAdMarkerViews()
    }

    override fun bindControlsContainer(
        controlsContainerActions: ControlsContainerActions,
        controlsContainerDataBindings: ControlsContainerDataBindings
    ) {
        // This only stores the pair. To get the hideEvents, focusedOverlayId and playingState
        // observers, it must run before the non-playback data object is first observed.
        this.controlsContainerActions = controlsContainerActions
        this.controlsContainerDataBindings = controlsContainerDataBindings
    }

    override fun onAttachedToWindow() {
        // The owner is started before the observe calls so their observers become active at once.
        super.onAttachedToWindow()
        // start viewLifecycleOwner to allow LiveData subscriptions
        viewLifecycleOwner.start()

        controlsContainerActions?.onAttachedToWindow()

        // Each stored data object goes back through its observe function, where markObserved skips
        // objects already registered.
        coreControlsDataBinding?.also(::observeCoreControls)

        nonPlaybackControlsDataBinding?.also(::observeNonPlaybackControls)

        metadataDataBinding?.also(::observeMetadata)

        timebarDataBindings?.also(::observeMobileTimeBar)

        val castButton = findViewById<MediaRouteButton>(R.id.media_route_button)
        // The cast button is set up again on every attach.
        CastButtonFactory.setUpMediaRouteButton(context, castButton)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The keep-screen-on flag is cleared so the window does not stay awake after the controls
        // leave. The delegate is also told that moreToWatch was dismissed.
        clearKeepScreenOn()
        nonPlaybackControlsActionDelegate?.onMoreToWatchDismissed()
        // stop viewLifecycleOwner to prevent LiveData callbacks
        viewLifecycleOwner.stop()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Placeholders are positioned after the children are laid out because their bounds come
        // from the timebar's left and top.
        super.onLayout(changed, left, top, right, bottom)

        positionPlaceholderAdMarkers()

        val timeBarLocationInWindow = IntArray(2)

        binding.playerControlsTimebar.getLocationInWindow(timeBarLocationInWindow)

        // Reports the timebar's window x plus its left margin, and its measured width. Example: x
        // 24, margin 16, width 1000 gives onTimeBarSizeChanged(40, 1000). This runs on every
        // layout pass.
        nonPlaybackControlsActionDelegate?.onTimeBarSizeChanged(
            timeBarLocationInWindow[0] +
                ((binding.playerControlsTimebar.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0),
            binding.playerControlsTimebar.measuredWidth
        )
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        // A visibility change of this view or any ancestor runs the focus logic again.
        hideOverlayButtons()
    }

    private fun setMoreToWatchToggleVisibility(isVisible: Boolean) {
        binding.buttonPlayerControlsMoreToWatch?.visibility = if (isVisible) VISIBLE else GONE
    }

    private fun setProblemReportButtonVisibility(isVisible: Boolean) {
        binding.buttonPlayerControlsProblemReport?.visibility = if (isVisible) VISIBLE else GONE
    }

    private fun addKeepScreenOn() {
        findActivityFromView()?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun clearKeepScreenOn() {
        findActivityFromView()?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun hideOverlayButtons() {
        // Despite its name, this only moves focus. If play and pause are both VISIBLE, play is
        // asked last, so it ends up with focus.
        if (this.visibility == VISIBLE && currentSectionId != "player_skip_section") {
            if (binding.buttonPlayerControlsPause.visibility == VISIBLE) {
                binding.buttonPlayerControlsPause.requestFocusIfSupported()
            }
            if (binding.buttonPlayerControlsPlay.visibility == VISIBLE) {
                binding.buttonPlayerControlsPlay.requestFocusIfSupported()
            }
        }
    }

    private fun setTimelineToggleVisibility(isVisible: Boolean) {
        binding.togglePlayerControlsTimeline?.isVisible = isVisible
        // On TV, the timeline track-controls button and the regular one are shown in opposite
        // states.
        if (context.isTelevision()) {
            binding.buttonPlayerControlsTimelineTrackControls?.isVisible = isVisible
            binding.buttonPlayerControlsTrackControls.isVisible = isVisible.not()
        }
    }

    private fun setTimeLineToggleState(isOn: Boolean) {
        binding.togglePlayerControlsTimeline?.isChecked = isOn
    }

    private fun removePlaceholderAdMarkerViews() {
        // Detaches each placeholder from this layout before the reference is dropped.
        placeholderAdMarkerViews?.forEach { removeView(it) }
        placeholderAdMarkerViews = null
    }

    private fun setupPlaceholderAdMarkerViews(adBreaksWithContentTimeStart: List<Pair<AdBreak, Long>>) {
        // Old placeholders are removed first so views do not pile up across emissions.
        removePlaceholderAdMarkerViews()

        placeholderAdMarkerViews = adBreaksWithContentTimeStart.mapIndexed { index, pair ->
            View(context).apply {
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                // The description has the form "ad_marker_<n>|<json>", numbered from 1.
                // importantForAccessibility NO keeps these views out of accessibility focus.
                contentDescription = "ad_marker_${index + 1}|" + AdAutomationData(adStartTime = pair.second, adDuration = pair.first.duration).toJson()
                id = View.generateViewId()
                // Inside apply, addView resolves to this layout, not to the new View. The views
                // have no size until positionPlaceholderAdMarkers lays them out.
                addView(this)
            }
        }
    }

    private fun positionPlaceholderAdMarkers() {
        // This does nothing unless the timebar is an AdMarkerTimeBar that exposes rects and
        // placeholders exist.
        val adMarkerRectsInTimeBar = (binding.playerControlsTimebar as? AdMarkerTimeBar)?.adMarkerRectsInTimeBar
        adMarkerRectsInTimeBar?.let { rects ->
            placeholderAdMarkerViews?.let { placeholders ->
                if (rects.size != placeholders.size) {
                    PlayerLogger.warnWithTag(
                        TAG,
                        "Cannot configure placeholder ad-marker views." +
                            "There are ${rects.size} ad markers and ${placeholders.size} placeholders."
                    )
                    return
                }

                rects.forEachIndexed { index, rect ->
                    val placeholder = placeholders[index]
                    // Rects are relative to the timebar, so the timebar's left and top are added.
                    // Example: left 32, top 900, rect (100, 10, 104, 20) gives (132, 910, 136,
                    // 920).
                    placeholder.layout(
                        binding.playerControlsTimebar.left + rect.left,
                        binding.playerControlsTimebar.top + rect.top,
                        binding.playerControlsTimebar.left + rect.right,
                        binding.playerControlsTimebar.top + rect.bottom
                    )
                }
            }
        }
    }

    /**
     * Start and move events only scrub, and stop events seek.
     */
    private class TimeBarListener(
        private val bridge: SeekCallbacks
    ) : TimeBar.OnScrubListener {

        override fun onScrubStart(timeBar: TimeBar, position: Long) {
            bridge.scrubTo(position)
        }

        override fun onScrubMove(timeBar: TimeBar, position: Long) {
            bridge.scrubTo(position)
        }

        override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
            // The canceled flag is not read, so a cancelled scrub still seeks to its last
            // position.
            bridge.seekTo(position)
        }
    }

    private companion object {

        /**
         * Log tag for the marker-count warning; it is an empty string if simpleName is null.
         */
        val TAG = PlayerControlsView::class.simpleName.orEmpty()
    }
}
