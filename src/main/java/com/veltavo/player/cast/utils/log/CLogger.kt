package com.veltavo.player.cast.utils.log

import timber.log.Timber

object CLogger {

    // Default assigned tag to keep the typical debug tag, @see initialize method
    private var debugTagProvider: TimberDebugTagProvider? = null

    /**
     * Runs once on first use of CLogger, so a DebugTree planted after that is not detected unless
     * initialize is called again.
     */
    init {
        initialize()
    }

    /**
     * If [tag] is null, the current debug tag is fetched from [debugTagProvider].
     * The Debug tag is appended after "PSDKCast-" text
     */
    private fun timberWithTag(tag: String? = null): Timber.Tree {
        // An explicit tag wins; otherwise the tag the planted DebugTree would compute is used, or
        // none when no DebugTree was planted.
        val actualTag = tag ?: debugTagProvider?.get()
        // No tag gives "PSDKCast"; tag "Foo" gives "PSDKCast-Foo".
        val tagName = if (actualTag == null) "" else "-$actualTag"
        return Timber.tag("PSDKCast$tagName")
    }

    /**
     * Duplicated logging message with original tag provided in [initialize] method
     * @param m message to be logged
     */
    fun d(m: String?) {
        timberWithTag().d(m)
    }

    /**
     * Duplicated logging message with original tag provided in [initialize] method
     * @param t throwable to be logged
     */
    fun d(t: Throwable?) {
        timberWithTag().d(t)
    }

    /**
     * Duplicated logging message with original tag provided in [initialize] method
     * @param m message to be logged
     */
    fun v(m: String?) {
        timberWithTag().v(m)
    }

    /**
     * Duplicated logging message with original tag provided in [tag] parameter
     * @param tag custom tag to be given to logging message
     * @param t throwable to be logged, optional
     * @param m message to be logged
     */
    fun e(tag: String, t: Throwable?, m: String?) {
        timberWithTag(tag).e(t, m)
    }

    /**
     * Duplicated logging error with original tag provided in [tag] parameter
     * @param tag custom tag to be given to logging message
     * @param t throwable to be logged, optional
     */
    fun e(tag: String, t: Throwable?) {
        timberWithTag(tag).e(t)
    }

    /**
     * Duplicated logging warning with original tag provided in [tag] parameter
     * @param tag custom tag to be given to logging message
     * @param t throwable to be logged, optional
     * @param m message to be logged
     */
    fun w(tag: String, t: Throwable?, m: String?) {
        timberWithTag(tag).w(t, m)
    }

    /**
     * Initialize [debugTagProvider] to assign cached Debug Tag on runtime
     */
    internal fun initialize() {
        // Only assign debugTagProvider if a Timber DebugTree is planted
        debugTagProvider = if (Timber.forest().any { it is Timber.DebugTree }) {
            // Only a planted DebugTree computes tags, so without one the provider would have no
            // tag to report.
            TimberDebugTagProvider()
        } else {
            null
        }
    }

    /**
     * DebugTagProvider extending the default Debug Tree of Timber, used to obtain the tag it computes.
     *
     * How this works:
     * - [get] logs a placeholder message through this tree
     * - [log] receives the computed tag and caches it
     * - [get] returns the cached tag.
     */
    internal class TimberDebugTagProvider : Timber.DebugTree() {
        private var cachedTag: String? = null

        /**
         * Without these entries the computed tag would name this provider or CLogger instead of
         * the class that called CLogger.
         */
        init {
            // Add this class and CLogger to the class names the DebugTree ignores when computing the tag
            val fqcnIgnoreElements =
                Timber.DebugTree::class.java.getDeclaredField("fqcnIgnore").apply {
                    // The field is private in Timber.DebugTree, so reflection needs access turned
                    // on before reading or writing it.
                    isAccessible = true
                }
            val modifiedFqcnIgnoreElements = (
                fqcnIgnoreElements[this] as List<*> + listOf(
                    TimberDebugTagProvider::class.java.name,
                    CLogger::class.java.name
                )
                )
            // Replaces the list for this instance only, leaving other DebugTree instances
            // unchanged.
            fqcnIgnoreElements[this] = modifiedFqcnIgnoreElements
        }

        /**
         * Calls this tree's own d() directly, so only this tree receives the placeholder and no
         * other planted tree prints it.
         */
        fun get(): String? {
            // Log a placeholder message so that log() caches the computed tag
            d("Placeholder")

            // Return cached debugTag if it has been successfully obtained
            return cachedTag
        }

        /**
         * Stores the tag and prints nothing, so the placeholder message never reaches logcat from
         * this tree.
         */
        public override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            cachedTag = tag
        }
    }
}
