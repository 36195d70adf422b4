/*
 * Shows a playable collection item. bindModel hands the item and the cast setup to the embedded
 * PlayerContainerView, and attaching to the window loads the item's video, series or channel into
 * it. getBindingView creates the binding that bindModel uses. updatePlayer needs both that binding
 * and the model that bindModel stores, so the view must be bound before it is attached. Changes in
 * cast state come back through onCastStateChange, which is passed into every load.
 */
package com.veltavo.tve.player.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.data.models.ItemType
import com.veltavo.luna.templateengine.LunaComponent
import com.veltavo.tve.cast.CastSupport
import com.veltavo.tve.databinding.PlayerCollectionItemBinding
import com.veltavo.tve.ui.components.presenters.MetaDataRepository
import com.veltavo.tve.ui.components.views.BaseItemView
import com.veltavo.tve.utils.AnalyticsHelper
import org.koin.core.component.inject
import timber.log.Timber

class PlayerCollectionItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val arguments: LunaComponent.Arguments,
    private val metaDataRepository: MetaDataRepository,
    private val internalName: String,
    private val onCastStateChange: (Boolean) -> Unit,
) : BaseItemView<CollectionItem>(context, attrs, defStyleAttr) {

    /**
     * Set only at the end of bindModel; as a lateinit property it throws if read earlier, as
     * updatePlayer would on an attach before binding.
     */
    lateinit var model: CollectionItem
    private lateinit var binding: PlayerCollectionItemBinding
    /**
     * Resolved lazily through Koin, on first use inside bindModel.
     */
    private val castDataProvider: CastSupport by inject()
    /**
     * Null when no page request listener is given, and then no video is tracked.
     */
    private val analyticsHelper: AnalyticsHelper? = arguments.pageRequestListener?.let { AnalyticsHelper(it) }

    override fun bindModel(model: CollectionItem) {
        with(binding) {
            playerContainerView.initialize(
                PlayerContainerView.InitialisationData(
                    lifecycleOwner = arguments.lifecycleOwner,
                    castAppID = castDataProvider.receiverAppId,
                    pageRequestListener = arguments.pageRequestListener,
                    mediaRouteButton = castDataProvider.createMediaRouteButton(context),
                    collectionItem = model,
                    internalName = internalName
                ),
            )
        }
        this.model = model
    }

    override fun getBindingView(): View {
        // Not attached to this view here; the root is returned for the caller to place.
        binding = PlayerCollectionItemBinding.inflate(LayoutInflater.from(context), this, false)
        return binding.root
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs on every attach, so a view that is detached and attached again loads its item once
        // more.
        updatePlayer()
    }

    /**
     * The repository is given the item before any loading, even when the type is unsupported or
     * its payload is missing. Only videos are tracked for analytics; a series plays its episode
     * untracked; a channel plays live, as the channel; an item without a video loads nothing.
     */
    fun updatePlayer() {
        metaDataRepository.setCollectionItem(model)
        when (model.type) {
            ItemType.Video, ItemType.Episode -> {
                model.video?.let {
                    binding.playerContainerView.loadVideo(
                        it,
                        onCastStateChange
                    )
                    analyticsHelper?.trackVideo(it)
                }
            }
            ItemType.Show -> {
                model.video?.let {
                    binding.playerContainerView.loadSeries(
                        it,
                        onCastStateChange
                    )
                }
            }
            ItemType.Channel -> {
                // Needs both the video and its channel; if either is missing, nothing loads and
                // nothing is logged.
                model.video?.channel?.let { binding.playerContainerView.loadChannel(it, onCastStateChange) }
            }
            else -> Timber.e("Cannot load player CollectionItem of type: ${model.type}")
        }
    }
}
