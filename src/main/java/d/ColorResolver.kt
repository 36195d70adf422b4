/*
 * Returns null instead of throwing when the id is null or names no resource.
 */
package d

import android.content.Context
import android.content.res.Resources
import androidx.core.content.ContextCompat

/** Turns a colour resource id into its colour. */
object ColorResolver {

    /** Null for a null id or one that names no colour. */
    fun resolve(context: Context, colorRes: Int?): Int? {
        colorRes ?: return null
        return try {
            ContextCompat.getColor(context, colorRes)
        } catch (e: Resources.NotFoundException) {
            null
        }
    }
}
