/*
 * isNotNullOrEmpty is true for any non-null string with characters, including one of spaces only.
 */
package extensions

fun Any?.isNotNull(): Boolean = this != null

fun String?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()
