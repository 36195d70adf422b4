/*
 * The hook that RetryClickListener looks for on targets, parent views and activities.
 */
package listeners

/** Something that can try again what failed: a screen, a view. */
interface Retryable {
    fun retry()
}
