/*
 * Shows a ticket-stub ad image with a show animation, opens its click-through URL when tapped, and
 * can animate it away. setBitmap sets the image, makes the layout visible, animates it in and ties
 * the tap to openClickThrough with the pair's second value. hideWithAnimation acts only when the
 * image already holds a drawable, and it asks the view model to hide once the animation ends. The
 * activity used to start intents is captured in onAttachedToWindow, so a tap before attachment
 * starts nothing.
 */
package com.veltavo.adtech.sdk.ticketstub.view

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.veltavo.adtech.sdk.AnimationResources
import com.veltavo.adtech.sdk.IdResources
import com.veltavo.adtech.sdk.LayoutResources
import com.veltavo.adtech.sdk.ticketstub.viewmodel.TicketStubOverlayViewModel
import com.veltavo.player.utils.findActivity
import timber.log.Timber

/**
 * Responsible for showing the TicketStubAds UI.
 * This includes image and click through, it will be set by [setBitmap]
 */
internal class TicketStubView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private var ticketStubOverlayViewModel: TicketStubOverlayViewModel? = null
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Lookup is deferred until first use because, when the view is inflated from a layout, its
     * children are added after the constructor runs.
     */
    private val ticketStubImageLayoutLazy = lazy {
        findViewById<ConstraintLayout>(IdResources.ticketStubImageLayout)
    }

    private val ticketStubImageViewLazy = lazy {
        findViewById<ImageView>(IdResources.ticketStubImageView)
    }

    private val ticketStubImageLayout get() = ticketStubImageLayoutLazy.value
    private val ticketStubImageView get() = ticketStubImageViewLazy.value

    /**
     * Null until onAttachedToWindow runs; while it is null, openClickThrough silently starts
     * nothing.
     */
    private var activity: Activity? = null

    fun hideWithAnimation() {
        // A null drawable means setBitmap has not shown anything yet, so no animation runs and the
        // view model is not told to hide.
        ticketStubImageView.drawable?.apply {
            ticketStubImageLayout.visibility = View.INVISIBLE
            val hideAnimation = AnimationUtils.loadAnimation(context, AnimationResources.hideTicketStub)
            hideAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(p0: Animation?) {}
                override fun onAnimationStart(p0: Animation?) {}
                override fun onAnimationEnd(p0: Animation?) {
                    // The player is asked to hide the overlay only after the animation finishes;
                    // with no view model set, nothing is requested.
                    ticketStubOverlayViewModel?.hide()
                }
            })
            ticketStubImageLayout.startAnimation(hideAnimation)
        }
    }

    /**
     * Responsible for opening the click through url
     */

    fun openClickThrough(url: String?) {
        if (url != null) {
            val clickThroughUri = Uri.parse(url)

            val intent = Intent(Intent.ACTION_VIEW, clickThroughUri)
            try {
                // A null activity skips the start without logging.
                activity?.startActivity(intent)
            } catch (error: ActivityNotFoundException) {
                Timber.d("Activity could not be started")
            }
        } else {
            Timber.d("cant open, empty click through URL")
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Requires the parent to be a FrameLayout, otherwise the cast throws; the activity is
        // resolved from that parent's context.
        activity = ((parent) as FrameLayout).context.findActivity()
    }

    /**
     * Responsible for updating the UI with the exposed data of the ViewModel
     */
    fun setBitmap(ticketStub: Pair<Bitmap, String?>) {
        // The pair's first value is the image and its second value is the click-through URL, which
        // may be null.
        ticketStubImageView.setImageBitmap(ticketStub.first)
        ticketStubImageLayout.visibility = View.VISIBLE
        val showAnimation = AnimationUtils.loadAnimation(context, AnimationResources.showTicketStub)
        ticketStubImageLayout.startAnimation(showAnimation)
        // Each call replaces the listener, so a tap always opens the URL from the latest pair.
        ticketStubImageView.setOnClickListener { openClickThrough(ticketStub.second) }
    }

    fun setViewModel(ticketStubOverlayViewModel: TicketStubOverlayViewModel?) {
        this.ticketStubOverlayViewModel = ticketStubOverlayViewModel
    }

    companion object {

        /**
         * View provider
         */
        fun inflate(context: Context): TicketStubView {
            // Inflates with no parent, so the layout's root must be a TicketStubView or the cast
            // throws; no view model is set, so setViewModel is needed before hide requests can
            // reach one.
            return LayoutInflater.from(context).inflate(LayoutResources.ticketStubView, null) as TicketStubView
        }
    }
}
