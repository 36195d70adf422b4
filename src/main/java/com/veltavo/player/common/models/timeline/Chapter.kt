/*
 * Content range between ad breaks; a leaf, so it never has children.
 */
package com.veltavo.player.common.models.timeline

/**
 * A stretch of content between ad breaks.
 */
class Chapter(
    val id: String,
    override val startTime: Long,
    override val duration: Long,
    override val parent: Range?,
) : Range {
    override val children: List<Range> = emptyList()

    override fun toString(): String = "Chapter(id=$id, startTime=$startTime, duration=$duration)"
}
