package viewextensions

import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.widget.TextView

/** A rounded background of [color]; [radius] in pixels. */
fun View.adjustBackgroundWithCornerRadius(color: Int, radius: Float) {
    background = GradientDrawable().apply {
        setColor(color)
        cornerRadius = radius
    }
}

/** Sets the text, its colour and its size (in pixels). */
fun TextView.setTextAndColor(text: String, color: Int, size: Float) {
    this.text = text
    setTextColor(color)
    setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    visibility = View.VISIBLE
}
