/*
 * Routes image loading through the shared loadImage extension on ImageView, so that callers can
 * use a plain object call.
 */
package image

import android.widget.ImageView
import com.veltavo.tve.ui.components.views.loadImage

object ImageLoader {
    /** Loads [url] into [imageView] off the main thread; a blank URL leaves the placeholder. */
    fun loadImage(imageView: ImageView, url: String?) = imageView.loadImage(url)
}
