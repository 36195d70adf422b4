/*
 * begin stamps the current time and end clears it; isActive is true only between the two.
 */
package auth

/** One sign-in attempt: when it began, and whether it is under way. */
class AuthSession {
    var beganAt: Long? = null
        private set

    val isActive: Boolean
        get() = beganAt != null

    fun begin() {
        beganAt = System.currentTimeMillis()
    }

    fun end() {
        beganAt = null
    }
}
