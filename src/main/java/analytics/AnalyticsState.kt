package analytics

/** What the app's analytics events carry from the session so far. */
object AnalyticsState {
    /** The query of the deep link the app was last opened with, empty when none. */
    @Volatile
    var deepLinkQuery: String = ""

    /** The screen the user is on, as the app names it for analytics. */
    @Volatile
    var screenName: String = ""
}
