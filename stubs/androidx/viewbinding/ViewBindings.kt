// Stand-in for androidx.viewbinding's ViewBindings (the viewbinding artifact is not served): finds
// a view by id among a root view's children.
package androidx.viewbinding

import android.view.View
import android.view.ViewGroup

object ViewBindings {

    /** The first child (not the root itself) with the id, searched child by child; null if none. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findChildViewById(rootView: View, id: Int): T? {
        val group = rootView as? ViewGroup ?: return null
        for (i in 0 until group.childCount) {
            group.getChildAt(i).findViewById<View>(id)?.let { return it as T }
        }
        return null
    }
}
