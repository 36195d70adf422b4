// Stand-in for androidx.mediarouter's MediaRouteSelector (androidx.mediarouter is not served): the
// control categories a media route button looks for.
package androidx.mediarouter.media

class MediaRouteSelector private constructor(val controlCategories: List<String>) {
    class Builder {
        private val categories = mutableListOf<String>()

        fun addControlCategory(category: String) = apply {
            if (category !in categories) categories.add(category)
        }

        fun build() = MediaRouteSelector(categories.toList())
    }
}
