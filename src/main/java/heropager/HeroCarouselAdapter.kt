/*
 * Feeds a paging RecyclerView with hero pages from a list of HeroModel. It inflates one page
 * layout per position and maps the many repeated positions back onto the models by modulo. Clicks
 * and first touches leave through the two callback properties, which the owner sets before
 * binding.
 */
package heropager

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veltavo.dlfgo.R
import models.HeroModel

/**
 * The hero pages, repeated so the carousel runs on in both directions: page p shows model
 * (p - [positionOffset]) modulo the model count. Touching a page stops the auto-rotation.
 */
class HeroCarouselAdapter : RecyclerView.Adapter<HeroCarouselAdapter.HeroHolder>() {

    var currentList: List<HeroModel> = emptyList()
        private set

    /** Added to the start page so that it shows the first model. */
    val positionOffset: Int = 0

    /**
     * The owner sets this. It is called on the touch-down of any page, so that user interaction
     * halts the automatic paging.
     */
    var stopRotation: () -> Unit = {}

    var onHeroClick: (HeroModel) -> Unit = {}

    @SuppressLint("NotifyDataSetChanged")
    fun submitModels(models: List<HeroModel>) {
        currentList = models
        // The page count changes with the list, so the whole data set is redrawn rather than
        // diffed.
        notifyDataSetChanged()
    }

    /** One model: one page; more: LOOPS rounds of them. */
    override fun getItemCount(): Int = if (currentList.size > 1) currentList.size * LOOPS else currentList.size

    /**
     * Math.floorMod keeps the index in range for any position. With 3 models and offset 0, page 4
     * shows model 1 and page -1 would show model 2. An empty list would throw, but getItemCount
     * then reports zero pages, so nothing is bound.
     */
    fun modelAt(position: Int): HeroModel = currentList[Math.floorMod(position - positionOffset, currentList.size)]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        HeroHolder(LayoutInflater.from(parent.context).inflate(R.layout.hero_page, parent, false))

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: HeroHolder, position: Int) {
        val model = modelAt(position)
        holder.title.text = model.title
        holder.subtitle.text = model.subtitle
        holder.subtitle.visibility = if (model.subtitle.isNullOrBlank()) View.GONE else View.VISIBLE
        holder.itemView.setOnClickListener { onHeroClick(model) }
        // Returns false so that the touch is not consumed, and the click listener and pager
        // scrolling still receive the event.
        holder.itemView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) stopRotation()
            false
        }
    }

    class HeroHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.hero_title)
        val subtitle: TextView = view.findViewById(R.id.hero_subtitle)
    }

    companion object {
        /**
         * With more than one model, the adapter reports this many rounds; for example, 5 models
         * give 5000 pages.
         */
        const val LOOPS = 1000
    }
}
