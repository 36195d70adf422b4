/*
 * Shows a styled message, with an optional tinted icon, in a PopupWindow at the given screen
 * gravity, and fades it in. show inflates the toast layout into toastView and hands it to the
 * popup. It then fills the text and icon views according to position. dismiss closes the popup and
 * resets the shared ViewState toast fields; the owning activity's ON_DESTROY runs the same
 * teardown through onDestroy.
 */
package com.veltavo.tve.ui.components.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.Dimension
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.veltavo.dlfgo.R
import com.veltavo.tve.presentation.utils.DeviceUtils
import common.ToastAnimatorListener
import common.ViewState
import extensions.findActivity
import viewextensions.adjustBackgroundWithCornerRadius
import viewextensions.setTextAndColor

class CustomToast(
  private val context: Context,
  private val message: String,
  private val textSize: Float = context.resources.getDimension(R.dimen.text_size_h5),
  private val textColor: Int = ContextCompat.getColor(context, R.color.black),
  @DrawableRes
  private val iconRes: Int? = null,
  @Dimension(unit = Dimension.DP)
  private val iconSize: Int = 0,
  @ColorInt
  private val iconTint: Int = ContextCompat.getColor(context, R.color.black),
  private val position: ToastPosition = ToastPosition.START_POSITION,
  @ColorInt
  private val backgroundColor: Int = ContextCompat.getColor(context, R.color.white),
  private val margin: Float = context.resources.getDimension(R.dimen.grid_32),
  private val delimiter: String = "",
  private val gravity: Int = Gravity.TOP,
  private val dismissOnTouch: Boolean = false,
  private val onDismissListener: ((Boolean) -> Unit)? = null,
) : LifecycleObserver {

  /**
   * Runs the same teardown as the ON_DESTROY callback.
   */
  private val dismissRunnable = Runnable { this.onDestroy() }
  private var handler: Handler = Handler()
  private var toastView: LinearLayout = LinearLayout(context)
  /**
   * Created on first access, which is the first show or dismiss call.
   */
  private val popupWindow: PopupWindow by lazy { PopupWindow() }

  enum class ToastPosition {
    START_POSITION,
    MIDDLE_POSITION,
    END_POSITION,
  }

  /**
   * Only an activity that is a LifecycleOwner registers; otherwise nothing dismisses the toast on
   * destroy.
   */
  init {
    (context.findActivity() as? LifecycleOwner)?.lifecycle?.addObserver(this)
  }

  /**
   * Resets global toast state shared through ViewState, not only this popup.
   */
  fun dismiss() {
    ViewState.isToastShowing = false
    popupWindow.dismiss()
    ViewState.currentToast = null
  }

  @SuppressLint("InflateParams")
  fun show() = with(popupWindow) {
    // Inside with(popupWindow) this resolves to PopupWindow.dismiss, so any earlier showing closes
    // without touching ViewState.
    dismiss()
    (toastView as ViewGroup).let {
      // With a root given, the inflated layout is attached to toastView, which is why the later
      // findViewById calls find its children.
      LayoutInflater.from(it.context).inflate(R.layout.layout_custom_toast, it)
      it.adjustBackgroundWithCornerRadius(backgroundColor, margin)
    }

    animationStyle = R.style.ToastAnimation
    contentView = toastView
    // The y offset of grid_16 pixels is measured from the edge picked by gravity, for example
    // below the top for Gravity.TOP.
    showAtLocation(
      toastView,
      gravity,
      0,
      context.resources.getDimensionPixelSize(R.dimen.grid_16)
    )
    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    toastView.also {
      with(it) {
        val layout = findViewById<LinearLayout>(R.id.toastLayout)
        val startMessage = findViewById<TextView>(R.id.startToastMessage)
        val toastImage = findViewById<ImageView>(R.id.toastImage)
        val endMessage = findViewById<TextView>(R.id.endToastMessage)

        layout.adjustBackgroundWithCornerRadius(
          backgroundColor,
          margin
        )

        if (iconRes != null) {
          // The icon sits on the given side, so the text goes on the opposite one.
          when (position) {
            ToastPosition.START_POSITION -> endMessage.setTextAndColor(message, textColor, textSize)
            // The icon sits between two text parts. For message "Saved|to list" and delimiter "|",
            // "Saved" goes left and "to list" goes right. With no delimiter, or none found in the
            // message, no text is set; parts after the second are dropped.
            ToastPosition.MIDDLE_POSITION -> {
              val text = message
              if (delimiter.isNotEmpty()) {
                if (text.contains(delimiter)) {
                  text.split(delimiter).let { split ->
                    startMessage.setTextAndColor(split[0], textColor, textSize)
                    endMessage.setTextAndColor(split[1], textColor, textSize)
                  }
                }
              }
            }
            ToastPosition.END_POSITION -> startMessage.setTextAndColor(message, textColor, textSize)
          }

          iconRes?.let { toastImage.setImageResource(iconRes) }
          toastImage.isVisible = true

          toastImage.setColorFilter(iconTint, PorterDuff.Mode.MULTIPLY)
          // iconSize is in dp and is converted to pixels; 0 keeps the layout's own icon size.
          if (iconSize != 0) {
            val iconSizePx = DeviceUtils.dpToPx(iconSize.toFloat(), context).toInt()
            toastImage.layoutParams.width = iconSizePx
            toastImage.layoutParams.height = iconSizePx
          }
        } else {
          startMessage.setTextAndColor(message, textColor, textSize)
        }

          // Fades in from transparent over 300 ms, and the listener gets this toast.
          toastView?.apply {
              alpha = 0f
              animate()
                  .setDuration(300)
                  .alpha(1f)
                  .setListener(ToastAnimatorListener(this@CustomToast))
          }
      }
    }
  }

  /**
   * Bound to the activity's ON_DESTROY through the observer registered in init.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  fun onDestroy() {
    handler.removeCallbacks(dismissRunnable)
    dismiss()
  }

  private companion object
}
