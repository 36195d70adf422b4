/*
 * A one-method callback that receives the items of each component once its view is bound.
 */
package renderer

import com.veltavo.luna.data.models.CollectionItem

/** Told the data of each component the page list binds. */
fun interface ComponentBoundCallback {
    fun onComponentBound(boundData: List<CollectionItem>)
}
