package imageloading

import android.widget.ImageView
import com.veltavo.tve.ui.components.views.loadImage as loadInto

/** Loads the image at [url] into the view; without one the view keeps its placeholder. */
fun ImageView.loadImage(url: String?) = loadInto(url)
