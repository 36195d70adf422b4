/*
 * A ViewPager2 callback that sets the widget's content description to the selected hero's title,
 * wrapping the page position over the model list.
 */
package heropager

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import models.HeroModel

/** Names the selected hero page on the widget, for accessibility. */
class HeroPageChangeListener(
    private val models: List<HeroModel>,
    private val widget: View
) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        // Returning here avoids a modulo by zero when there are no models.
        if (models.isEmpty()) return
        widget.contentDescription = models[Math.floorMod(position, models.size)].title
    }
}
