/*
 * A single-method source that a widget calls to get its list of models.
 */
package widgets

/** Where a widget's models come from when it loads them itself. */
fun interface ModelDataSource<T> {
    fun models(): List<T>
}
