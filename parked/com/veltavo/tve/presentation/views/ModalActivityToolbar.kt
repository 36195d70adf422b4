/*
 * A toolbar for modal screens that decides from the request context and the page path whether it
 * is shown, and how it reacts to scrolling. On bind it creates one scroll delegate per page
 * (ChannelToolbarDelegate for show, playlist and network pages, ToolbarController otherwise) and
 * attaches it to the list. For channel delegates it observes the total scroll and offsets the list
 * under the toolbar. Unbind, and detachment from the window, detach and drop the delegate, so the
 * next bind picks a delegate for its own page. After inflation it wires the back button and shows
 * the partner logo image or text as the logo handler's LiveData flags change.
 */
package com.veltavo.tve.presentation.views

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.veltavo.common.getActivity
import com.veltavo.dlfgo.R
import com.veltavo.luna.mobile.presentation.PlayerModalActivity
import com.veltavo.luna.presentation.LunaToolbar
import com.veltavo.luna.templateengine.RequestContext
import com.veltavo.tve.extensions.ContextExtensions
import com.veltavo.tve.eventmanager.screeneventtriggers.BackPressClickEvent
import com.veltavo.tve.presentation.PartnerLogoHandler
import com.veltavo.tve.presentation.views.toolbar.ChannelToolbarDelegate
import com.veltavo.tve.presentation.views.toolbar.ToolbarController
import com.veltavo.tve.presentation.views.toolbar.ToolbarDelegate
import com.veltavo.tve.ui.components.models.PlaybackAction
import com.veltavo.tve.ui.components.presenters.ChannelPlaybackPresenter
import com.veltavo.tve.ui.components.utils.ToolbarUtils
import com.veltavo.tve.ui.components.views.hero.HeroBannerView
import com.veltavo.tve.ui.components.views.hero.HeroCardView
import com.veltavo.tve.ui.components.views.loadImage
import org.koin.core.KoinComponent
import org.koin.core.inject

open class ModalActivityToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LunaToolbar(context, attrs, defStyleAttr), KoinComponent {

    private val partnerLogoHandlerLazy = inject<PartnerLogoHandler>()
    private val channelPlaybackPresenterLazy = inject<ChannelPlaybackPresenter>()
    private val backPressClickEventLazy = inject<BackPressClickEvent>()

    private val backPressClickEvent: BackPressClickEvent by backPressClickEventLazy
    private val channelPlaybackPresenter: ChannelPlaybackPresenter by channelPlaybackPresenterLazy
    private val partnerLogoHandler: PartnerLogoHandler by partnerLogoHandlerLazy
    /**
     * Each read casts the current activity, so any observer registration fails with an exception
     * unless the view sits in an activity that is a LifecycleOwner.
     */
    private val lifecycleOwner: LifecycleOwner get() = getActivity() as LifecycleOwner

    private lateinit var affiliateLogoImage: AppCompatImageView
    private lateinit var affiliateLogoText: AppCompatTextView

    /**
     * Null until the first bind with a list and again after unbind, so onLayout and
     * observeDelegateScroll do nothing in those gaps.
     */
    private var toolbarDelegate: ToolbarDelegate? = null

    override fun bind(requestContext: RequestContext?, targetPage: String, scrollable: RecyclerView?) {
        // Without a list there is nothing to attach a delegate to, so visibility and system UI
        // flags stay as they were.
        if (scrollable != null) {
            attachToolbarDelegate(targetPage, scrollable)

            visibility = if (shouldShowToolbar(requestContext, targetPage)) {
                VISIBLE
            } else {
                GONE
            }

            updateSystemUiFlags()
        }

        // Must run after the delegate is attached, because it only observes when the delegate is
        // already a ChannelToolbarDelegate.
        observeDelegateScroll(scrollable)
        super.bind(requestContext, targetPage, scrollable)

        setPageType(targetPage)
    }

    override fun unbind() {
        super.unbind()

        // Detaching releases the list, and clearing the field lets a later bind for another page
        // build a new delegate type.
        toolbarDelegate?.detach()
        toolbarDelegate = null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Unbinding here keeps a removed toolbar from staying attached to a list.
        unbind()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        bindBackButton()
        bindAffiliateLogo()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Runs after every layout so the delegate always has the current toolbar height for its
        // scroll math.
        toolbarDelegate?.setToolbarHeight(height)
    }

    private fun setPageType(targetPage: String) {
        if (targetPage.startsWith("/show") ||
            targetPage.startsWith("/network")
        ) {
            channelPlaybackPresenter.pageType(PlaybackAction.ShowClick)
        }
    }

    /**
     * A "/show..." path shows the toolbar in any context, while "/channel..." paths in a Channel
     * context and non-network paths in a Network context hide it, e.g. Channel with "/channel/abc"
     * gives false.
     */
    fun shouldShowToolbar(requestContext: RequestContext?, targetPage: String) =
        requestContext is RequestContext.Modal ||
            (requestContext is RequestContext.Channel && !targetPage.startsWith("/channel")) ||
            targetPage.startsWith("/show") ||
            (requestContext is RequestContext.Network && targetPage.startsWith("/network"))

    fun attachToolbarDelegate(targetPage: String, scrollable: RecyclerView) {
        // The delegate is kept across binds, so a second bind with a different page reuses the
        // first page's delegate until unbind clears it.
        if (toolbarDelegate == null) {
            setToolbarDelegate(targetPage)
        }
        toolbarDelegate?.attach(scrollable)
    }

    private fun setToolbarDelegate(targetPage: String) {
        // "/shows" is matched exactly first because it also starts with "/show" and would
        // otherwise get a ChannelToolbarDelegate.
        toolbarDelegate = when (targetPage) {
            "/shows" ->
                ToolbarController(this)
            else -> {
                if (targetPage.startsWith("/show") ||
                    targetPage.startsWith("/playlist") ||
                    targetPage.startsWith("/network")
                ) {
                    ChannelToolbarDelegate(this)
                } else {
                    ToolbarController(this)
                }
            }
        }
    }

    fun observeDelegateScroll(recyclerView: RecyclerView?) {
        (toolbarDelegate as? ChannelToolbarDelegate)?.also { delegate ->
            delegate.totalScroll().observe(lifecycleOwner) { scroll ->
                applyScrollOffset(recyclerView, scroll, delegate)
            }
        }
    }

    fun applyScrollOffset(
        recyclerView: RecyclerView?,
        totalScroll: Int,
        delegate: ChannelToolbarDelegate
    ) {
        // Only a zero total scroll changes anything, which puts the layout back when the list
        // returns to its top.
        recyclerView?.also { scrollable ->
            val firstChild = scrollable.children.firstOrNull()
            val isHeroCard = firstChild is HeroCardView
            val isHeroBanner = firstChild is HeroBannerView

            when {
                // With no hero view at the top, the list moves down by the toolbar height so its
                // first item is not covered; with a hero, content is positioned to sit under the
                // toolbar.
                !isHeroCard && !isHeroBanner && totalScroll == 0 -> {
                    scrollable.translationY = height.toFloat()
                    delegate.positionContent(scrollable, false)
                }
                totalScroll == 0 -> delegate.positionContent(scrollable, true)
            }
        }
    }

    fun updateSystemUiFlags() {
        // The player modal keeps its content inside the system bars, and every other host draws
        // behind them, using the API 30 call where available and the older layout flag below it.
        getActivity()?.window?.also { window ->
            when {
                getActivity() is PlayerModalActivity ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        window.setDecorFitsSystemWindows(true)
                    } else {
                        @Suppress("DEPRECATION")
                        window.decorView.systemUiVisibility = 0
                    }
                else ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        window.setDecorFitsSystemWindows(false)
                    } else {
                        @Suppress("DEPRECATION")
                        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    }
            }
        }
    }

    override fun setOnMenuItemClickListener(listener: Toolbar.OnMenuItemClickListener?) =
        super.setOnMenuItemClickListener { true }

    override fun handleBackPress(): Boolean {
        triggerBackPressEvent()
        return super.handleBackPress()
    }

    /**
     * The shared flag is set before the event fires, so anything handling the event already sees
     * it.
     */
    fun triggerBackPressEvent() {
        ToolbarUtils.setBackPressed(true)
        backPressClickEvent.trigger()
    }

    fun bindBackButton() {
        // The click goes through the activity's back handling rather than straight to
        // handleBackPress.
        findViewById<AppCompatImageButton>(R.id.back).let { button ->
            button.contentDescription = button.resources.getString(R.string.back_button_text)
            button.setOnClickListener { onBackButtonClicked(button) }
        }
    }

    private fun bindAffiliateLogo() {
        affiliateLogoImage = findViewById(R.id.affiliateLogo)
        affiliateLogoText = findViewById(R.id.affiliateLogoText)
        // Observers use the activity lifecycle, so this needs an activity when inflation finishes,
        // and the image is reloaded each time the flag turns true.
        partnerLogoHandler.logoImageVisible().observe(lifecycleOwner) {
            if (it) {
                affiliateLogoImage.visibility = AppCompatImageView.VISIBLE
                affiliateLogoImage.loadImage(
                    imageUrl = partnerLogoHandler.logoUrl(),
                    onSuccess = { partnerLogoHandler.onLogoLoaded() }
                )
                affiliateLogoImage.contentDescription =
                    ContextExtensions.getLogoContentDescription(context, partnerLogoHandler.partnerName())
            } else {
                affiliateLogoImage.visibility = AppCompatImageView.GONE
            }
        }

        partnerLogoHandler.logoTextVisible().observe(lifecycleOwner) {
            if (it) {
                affiliateLogoText.visibility = AppCompatTextView.VISIBLE
                affiliateLogoText.text = partnerLogoHandler.partnerName()
            } else {
                affiliateLogoText.visibility = AppCompatTextView.GONE
            }
        }
    }

    private fun onBackButtonClicked(button: View) {
        button.getActivity()?.onBackPressed()
    }

    companion object
}
