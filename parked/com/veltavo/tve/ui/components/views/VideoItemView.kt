/*
 * Shows one video's metadata (title, overline, season/episode, duration, parental rating,
 * description, air date and a my-list button). The content does not come through bind():
 * observeRepositoryState collects the repository's collection item, maps it to a VideoItemModel,
 * stores its collection ids and dispatches on itemType to bindModel or showOverline. bindModel
 * first pushes the item's date and favourite state to the shared observers, then fills each view
 * and keeps the button in sync with later favourite changes. showLiveFallback swaps everything for
 * a fallback title. getBindingView must run before any other member, because every member reads
 * the lateinit binding.
 */
package com.veltavo.tve.ui.components.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import com.veltavo.adtech.common.extensions.isNotNullOrEmpty
import com.veltavo.dlfgo.R
import com.veltavo.luna.data.models.MediaContent
import com.veltavo.tve.databinding.VideoItemBinding
import com.veltavo.tve.extensions.seasonEpisodeLabel
import com.veltavo.tve.ui.components.mappers.videoItemMapper
import com.veltavo.tve.ui.components.models.VideoItemModel
import com.veltavo.tve.ui.components.presenters.FavouriteStateObserver
import com.veltavo.tve.ui.components.presenters.MetaDataRepository
import com.veltavo.tve.ui.components.presenters.VideoMetaDataStateObserver
import com.veltavo.tve.ui.components.utils.OrientationUtils
import com.veltavo.tve.ui.components.views.player.ConnectionListener
import com.veltavo.tve.ui.components.viewmodels.MyListViewModel
import kotlinx.coroutines.flow.collectLatest
import org.koin.core.inject
import timber.log.Timber

/**
 * The lifecycle owner scopes both the repository collection coroutine and the LiveData favourite
 * observer, so this view only updates while that owner is alive.
 */
class VideoItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val favouriteStateObserver: FavouriteStateObserver? = null,
    private val lifecycle: LifecycleOwner,
) : BaseItemView<VideoItemModel>(context, attrs, defStyleAttr), ConnectionListener {
    /**
     * Both dependencies are resolved lazily through Koin on first access.
     */
    private val videoMetaDataStateObserver: VideoMetaDataStateObserver by inject()
    private val metaDataRepository: MetaDataRepository by inject()
    /**
     * Overwritten from each emitted item's id and passed to MyListViewModel as compilationId;
     * parentCollectionId below becomes seasonPageId.
     */
    var collectionId: String? = null
    var parentCollectionId: String? = null
    private lateinit var binding: VideoItemBinding

    /**
     * Only a connected state changes anything here, hiding the whole root; a disconnect leaves
     * visibility as it was.
     */
    override fun onConnectionChanged(isConnected: Boolean) {
        if (isConnected) {
            binding.root.visibility = View.GONE
        }
    }

    override fun getBindingView(): View {
        // Assigns the lateinit binding; reading binding before this call throws
        // UninitializedPropertyAccessException.
        binding = VideoItemBinding.inflate(LayoutInflater.from(context), this, false)
        return binding.root
    }

    override fun bind(model: VideoItemModel) {
        // Intentionally empty; content is bound from the repository flow.
    }

    private fun showOverline() {
        binding.videoOverline.visibility = View.VISIBLE
        binding.expandableTextView.visibility = View.GONE
    }

    /**
     * The accessibility text rewrites only the first "h" and first "m", so a label like "1h 5m" is
     * read as "1hour 5minutes".
     */
    private fun setVideoDuration(item: VideoItemModel) {
        with(binding.videoSubtitle) {
            val durationText = formatDuration(item)
            visibility = if (isNotNullOrEmpty(durationText)) View.VISIBLE else View.GONE
            text = durationText
            contentDescription = durationText
                ?.replaceFirst("h", "hour")
                ?.replaceFirst("m", "minutes")
                ?: ""
        }
    }

    /**
     * Duration is taken as milliseconds and truncated to whole minutes, e.g. 3_900_000 gives 65
     * minutes, which uses the hour form as 1 and 5; a null duration yields null and hides the
     * subtitle.
     */
    private fun formatDuration(item: VideoItemModel): String? {
        return item.duration?.let {
            val minutes = it / 60_000
            if (minutes < 60) {
                context.getString(
                    R.string.season_episode_min,
                    minutes
                )
            } else {
                context.getString(
                    R.string.season_episode_hr_min,
                    minutes / 60,
                    minutes % 60
                )
            }
        }
    }

    private fun setSeasonEpisode(item: VideoItemModel) {
        with(binding.videoSeasonEpisode) {
            val seasonEpisodeText = seasonEpisodeLabel(item, context)
            visibility = if (seasonEpisodeText.isNotBlank()) View.VISIBLE else View.GONE
            text = seasonEpisodeText
        }
    }

    /**
     * A null rating leaves the rating view's visibility and text unchanged from any earlier bind.
     */
    private fun setParentalRating(item: VideoItemModel) {
        item.parentalRating?.let { videoParentalRatingText ->
            with(binding.videoParentalRating) {
                visibility = if (videoParentalRatingText.isNotEmpty()) View.VISIBLE else View.GONE
                text = videoParentalRatingText
            }
        }
    }

    /**
     * The layout and text are refreshed last, so that they pick up the new text and both styles
     * set just before.
     */
    private fun setExpandableTextView(item: VideoItemModel) {
        with(binding.expandableTextView) {
            setExpandableText(item.description ?: "")
            visibility = if (item.description.isNullOrEmpty()) View.GONE else View.VISIBLE
            setDescriptionTextStyle(R.style.AndroidMobileBodySmall)
            setExpandOptionTextStyle(R.style.AndroidMobileBodySmall)
            refreshLayout()
            refreshText()
        }
    }

    /**
     * The view is shown only when a date exists and its formatted form is non-empty; otherwise its
     * text is cleared.
     */
    private fun setAirDate(item: VideoItemModel) {
        val airDate = item.airDate
        with(binding.videoAirDate) {
            visibility = if (airDate != null && OrientationUtils.formatDate(airDate).isNotEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            text = airDate?.let { OrientationUtils.formatDate(it) } ?: ""
        }
    }

    private fun bindModel(item: VideoItemModel) {
        item.metadataDate?.let {
            videoMetaDataStateObserver.updateDate(it)
        }

        // The my-list button is configured only when isFavourite is known; the observer is reset
        // for the id before the new state is set.
        item.isFavourite?.let { isFav ->
            item.id?.let {
                favouriteStateObserver?.reset(it)
                favouriteStateObserver?.setFavourite(it, isFav)
            }
            with(binding.myListButton) {
                setViewModel(
                    MyListViewModel(
                        showId = item.id,
                        imageUrl = item.imageUrl,
                        isMyList = isFav,
                        contentType = MediaContent.Type.VIDEO,
                        compilationId = collectionId,
                        seasonPageId = parentCollectionId,
                        onItsOwnRow = true,
                        showType = item.showType,
                        contentId = item.id,
                        context = item.contentTags
                    )
                )
                visibility = if (item.isMyListHidden == true) View.GONE else View.VISIBLE
            }
        }
        setSeasonEpisode(item)
        setVideoDuration(item)
        setParentalRating(item)
        with(binding.videoTitle) {
            text = item.title ?: ""
        }
        with(binding.videoOverline) {
            text = item.overline ?: ""
        }
        setExpandableTextView(item)
        setAirDate(item)

        // Each call registers another observer on the same LiveData, bound to the lifecycle owner,
        // and every update goes to the button.
        favouriteStateObserver?.favouriteState()?.observe(lifecycle) { updatedFavouriteState ->
            binding.myListButton.setFavourite(updatedFavouriteState)
        }
    }

    internal fun observeRepositoryState() {
        // launchWhenStarted suspends collection while the owner is below STARTED; collectLatest
        // drops the handling of an older item once a newer one arrives.
        lifecycle.lifecycleScope.launchWhenStarted {
            metaDataRepository.collectionItem().asFlow().collectLatest {
                val item = videoItemMapper(it, it.locale())
                collectionId = it.id
                parentCollectionId = item.parentCollectionId
                // Type 0 gets a full bind, type 1 only reveals the overline and hides the
                // description, and any other type is just logged.
                when (item.itemType) {
                    0 -> bindModel(item)
                    1 -> showOverline()
                    else -> Timber.e("Cannot bind CollectionItem of type: ${item.itemType}")
                }
            }
        }
    }

    /**
     * The date is cleared in the shared observer; the overline becomes INVISIBLE, keeping its
     * space, while the other rows are GONE.
     */
    internal fun showLiveFallback() {
        videoMetaDataStateObserver.updateDate(null)
        binding.videoTitle.text = context.getString(R.string.live_fallback_text)
        binding.videoOverline.visibility = View.INVISIBLE
        binding.videoSeasonEpisode.visibility = View.GONE
        binding.videoSubtitle.visibility = View.GONE
        binding.videoParentalRating.visibility = View.GONE
        binding.videoAirDate.visibility = View.GONE
        binding.expandableTextView.visibility = View.GONE
        binding.myListButton.visibility = View.GONE
    }
}
