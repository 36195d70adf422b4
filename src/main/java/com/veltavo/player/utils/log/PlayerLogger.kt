/*
 * Sends all player logging through Timber with a tag that always starts with "PSDK". The tag may
 * carry a suffix: an explicit tag, or else the caller's class name as a DebugTree would work it
 * out. The object's init runs once, on first use. It looks for a planted DebugTree, and only if it
 * finds one does it create a private TagCapturingTree. Each log call fetches its tag by logging a
 * throwaway message to that tree and reading back the tag DebugTree derived. Every public method
 * builds its tag in taggedTree() and then forwards to one Timber priority.
 */
package com.veltavo.player.utils.log

import timber.log.Timber

object PlayerLogger {

    /**
     * Null when no DebugTree was planted at the time the object was set up. This is checked only
     * once, so a DebugTree planted later is not picked up, and untagged calls log as plain "PSDK".
     */
    private var tagTree: TagCapturingTree? = null

    init {
        initTagTree()
    }

    private fun initTagTree() {
        // Only the presence of a DebugTree matters here; the tree found is not reused, and a
        // separate capturing tree is built instead.
        val tree = Timber.forest().firstOrNull { it is Timber.DebugTree }
        tagTree = tree?.let { TagCapturingTree() }
    }

    // region General logging
    fun verboseThrowable(t: Throwable?, message: String?) {
        taggedTree().v(t, message)
    }

    fun verbose(message: String?) {
        taggedTree().v(message)
    }

    fun debugThrowable(t: Throwable?) {
        taggedTree().d(t)
    }

    fun debugThrowableWithMessage(t: Throwable?, message: String?) {
        taggedTree().d(t, message)
    }

    fun debug(message: String?) {
        taggedTree().d(message)
    }

    fun errorWithTag(tag: String, t: Throwable?) {
        taggedTree(tag).e(t)
    }

    fun errorWithTagAndThrowable(tag: String, t: Throwable?, message: String?) {
        taggedTree(tag).e(t, message)
    }

    fun debugWithTag(tag: String, message: String?) {
        taggedTree(tag).e(message)
    }

    fun infoWithTag(tag: String, message: String?) {
        taggedTree(tag).i(message)
    }

    fun infoWithTagAndThrowable(tag: String, t: Throwable?, message: String?) {
        taggedTree(tag).i(t, message)
    }

    fun warnWithTag(tag: String, message: String?) {
        taggedTree(tag).w(message)
    }

    fun warnWithTagAndThrowable(tag: String, t: Throwable?, message: String?) {
        taggedTree(tag).w(t, message)
    }

    /**
     * A DebugTree whose log() prints nothing and only records the tag. It is kept in tagTree and
     * is not planted in Timber's forest here.
     */
    private class TagCapturingTree : Timber.DebugTree() {
        init {
            // Skip this tree and the logger when DebugTree resolves the calling class for the tag
            val fqcnIgnoreField = Timber.DebugTree::class.java.getDeclaredField("fqcnIgnore")
            fqcnIgnoreField.isAccessible = true
            // Adds both class names to DebugTree's private fqcnIgnore list, reached by reflection.
            // The stack walk then skips these frames and lands on the class that called
            // PlayerLogger. If Timber renames that field, getDeclaredField throws while the tree
            // is being built.
            fqcnIgnoreField[this] =
                (fqcnIgnoreField[this] as List<*>) + listOf(
                    TagCapturingTree::class.java.name,
                    PlayerLogger::class.java.name
                )
        }

        private var lastTag: String? = null
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            lastTag = tag
        }

        /**
         * For example, if a class Foo calls PlayerLogger.debug("x"), the debug call below ends in
         * log() with tag "Foo", and get() returns "Foo".
         */
        fun get(): String? {
            // Logs through this tree only so that log() captures the tag derived from the caller
            d("Placeholder")
            return lastTag
        }
    }

    private fun taggedTree(tag: String? = null): Timber.Tree {
        // An explicit tag wins, and then get() is never called. Tag "Net" gives "PSDK-Net". No tag
        // with a capturing tree gives "PSDK-<caller>". With neither, the suffix is empty and the
        // tag is just "PSDK".
        val tagSuffix = (tag ?: tagTree?.get()).let { if (it == null) "" else "-$it" }
        // Timber.tag sets a one-shot tag for the next log call on this thread, so callers must log
        // on the returned tree straight away.
        return Timber.tag("PSDK$tagSuffix")
    }
}
