/*
 * Shows a horizontally paged hero carousel that auto-advances while its lifecycle owner is
 * resumed. getBindingView inflates the layout and must run before anything reads binding.
 * setModels then installs the page listener, adapter and indicator and registers this widget as a
 * lifecycle observer. On each resume a background Timer fires every PAGE_INTERVAL milliseconds and
 * posts a PageAdvancer to the pager's thread. Pause, detach or the adapter's stopRotation callback
 * cancels it. An empty list collapses the view to zero size and keeps its previous layout params
 * for the next non-empty list.
 */
package com.veltavo.tve.ui.components.views.hero

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.viewpager2.widget.ViewPager2
import carouselbinding.ComponentHeroCarouselBinding
import com.veltavo.dlfgo.R
import com.veltavo.tve.ui.components.views.hero.pagerindicator.HeroPagerIndicator
import extensions.isNotNull
import heropager.HeroCarouselAdapter
import heropager.HeroPageChangeListener
import java.util.Timer
import java.util.TimerTask
import models.HeroModel
import widgets.ModelDataSource
import widgets.ModelWidget

class HeroCarouselWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
    val lifecycleOwner: LifecycleOwner? = null,
    val dataSource: ModelDataSource<HeroModel>? = null,
) : ModelWidget<List<HeroModel>>(
    context,
    // the attribute set is not forwarded to the base widget
    null,
    defStyleAttr
), LifecycleObserver {

    private lateinit var binding: ComponentHeroCarouselBinding

    private val heroAdapter by lazy {
        HeroCarouselAdapter()
    }

    private lateinit var rotationTimer: Timer

    private var pageChangeListener: ViewPager2.OnPageChangeCallback? = null

    /**
     * Non-null only while the view is collapsed by an empty model list.
     */
    private var savedLayoutParams: ViewGroup.LayoutParams? = null

    /**
     * Re-registers the observer on reattach only if setModels has already set up a listener,
     * because detach removed it.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (pageChangeListener != null) {
            lifecycleOwner?.lifecycle?.addObserver(this@HeroCarouselWidget)
        }
    }

    override fun onDetachedFromWindow() {
        lifecycleOwner?.lifecycle?.removeObserver(this@HeroCarouselWidget)
        // The timer exists only after the first ON_RESUME, hence the initialization check.
        if (::rotationTimer.isInitialized) rotationTimer.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * Requires binding to be set by getBindingView. It returns early if the pager has no adapter
     * yet, and otherwise reapplies the current position.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        val viewPager = binding.heroViewPager
        val adapter = viewPager.adapter ?: return
        // Save the current virtual position
        val virtualPosition = viewPager.currentItem
        // Puts the pager back on the saved position after a configuration change.
        viewPager.setCurrentItem(virtualPosition)

        val itemIndex = (virtualPosition % adapter.itemCount)
    }

    override fun getBindingView(): View  {
        // Inflated without attaching; the base widget places the returned root.
        val view = LayoutInflater.from(context).inflate(R.layout.component_hero_carousel, this, false)
        // Tracks the id looked up last, so the exception names the first view that was missing.
        var missingId = R.id.heroPagerIndicator
        val heroPagerIndicator = view.findViewById<HeroPagerIndicator?>(R.id.heroPagerIndicator)
        if (heroPagerIndicator != null) {
            missingId = R.id.heroViewPager
            val heroViewPager = view.findViewById<ViewPager2?>(R.id.heroViewPager)
            if (heroViewPager != null) {
                // The cast requires the layout root to be a ConstraintLayout.
                binding = ComponentHeroCarouselBinding((view as ConstraintLayout), heroPagerIndicator, heroViewPager)
                return binding.root
            }
        }
        val missingResourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $missingResourceName")
    }

    override fun setModels(model: List<HeroModel>) {
        if (model.isEmpty()) {
            // The earlier layout params are kept so a later non-empty list can restore them.
            if (savedLayoutParams == null) savedLayoutParams = rootView.layoutParams
            rootView.layoutParams = FrameLayout.LayoutParams(0, 0)
            return
        }
        savedLayoutParams?.let { rootView.layoutParams = it }
        savedLayoutParams = null

        // The listener is installed before the adapter. On the first non-empty list only,
        // onPageSelected(0) is called by hand so the listener sees the starting page.
        model.let {
            val listenerNeedsTriggering = pageChangeListener == null
            setPageChangeListener(it)
            if (listenerNeedsTriggering) {
                pageChangeListener?.onPageSelected(0)
            }
            setHeroCarouselWidgetAdapter(it)
            lifecycleOwner?.lifecycle?.addObserver(this@HeroCarouselWidget)
            setHeroPagerIndicator(it)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        // A new Timer each resume, because a cancelled java.util.Timer cannot be scheduled again.
        // The first tick comes after 5000 ms, then one every 5000 ms.
        rotationTimer = Timer()
        rotationTimer.schedule(object : TimerTask() {
            override fun run() {
                val viewPager = binding.heroViewPager
                // The timer runs off the main thread, so the page change is posted to the pager
                // rather than done here.
                if (viewPager.isShown) {
                    viewPager.post(PageAdvancer(viewPager))
                }
            }
        }, PAGE_INTERVAL, PAGE_INTERVAL)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        rotationTimer.cancel()
    }

    private fun setHeroCarouselWidgetAdapter(heroModelList: List<HeroModel>) {
        val viewPager = binding.heroViewPager
        heroAdapter.submitModels(heroModelList)
        viewPager.adapter = heroAdapter
        viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        viewPager.offscreenPageLimit = 1

        // Starts at list size plus the adapter's offset without animation, for example 3 +
        // positionOffset for three models.
        viewPager.setCurrentItem(heroAdapter.currentList.size + heroAdapter.positionOffset, false)
        // Lets the adapter cancel auto-rotation. Before the first onResume there is no timer to
        // cancel.
        heroAdapter.stopRotation = { if (::rotationTimer.isInitialized) rotationTimer.cancel() }
    }

    /**
     * A single hero gets no indicator wiring.
     */
    private fun setHeroPagerIndicator(model: List<HeroModel>) {
        if (model.size > 1) {
            binding.heroPagerIndicator.setViewPager(binding.heroViewPager)
        }
    }

    /**
     * Unregisters the previous callback so each new list leaves exactly one listener on the pager.
     */
    private fun setPageChangeListener(model: List<HeroModel>) {
        val viewPager = binding.heroViewPager
        if (pageChangeListener.isNotNull()) {
            viewPager.unregisterOnPageChangeCallback(pageChangeListener!!)
        }
        pageChangeListener = HeroPageChangeListener(model, this@HeroCarouselWidget)
        viewPager.registerOnPageChangeCallback(pageChangeListener!!)
    }

    private companion object {
        private const val PAGE_INTERVAL = 5000L
    }
}
