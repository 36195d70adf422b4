package carouselbinding

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.veltavo.tve.ui.components.views.hero.pagerindicator.HeroPagerIndicator

/** The views of component_hero_carousel. */
class ComponentHeroCarouselBinding(
    val root: ConstraintLayout,
    val heroPagerIndicator: HeroPagerIndicator,
    val heroViewPager: ViewPager2
)
