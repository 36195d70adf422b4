/*
 * Models the player's activity as one subclass per state, each carrying a stream location and a
 * change flag. Value equality, hashing and printing are defined once on the base, so all eight
 * states compare and print alike by kind and fields.
 */
package com.veltavo.adtech.core.modules.events

/**
 * What the player is doing, and where in the stream it stands ([location]: in an ad, in a chapter
 * or neither); [isLocationChanged] is true when the location differs from the previous state's.
 */
sealed class PlayerState(val location: AdPlaybackPosition, val isLocationChanged: Boolean) {
    class IdleState(location: AdPlaybackPosition, isLocationChanged: Boolean = false) :
        PlayerState(location, isLocationChanged)
    class PlayingState(location: AdPlaybackPosition, isLocationChanged: Boolean = false) :
        PlayerState(location, isLocationChanged)
    class PausedState(location: AdPlaybackPosition, isLocationChanged: Boolean = false) :
        PlayerState(location, isLocationChanged)
    class BufferingState(location: AdPlaybackPosition, isLocationChanged: Boolean = false) :
        PlayerState(location, isLocationChanged)
    class SeekingState(location: AdPlaybackPosition, isLocationChanged: Boolean = false) :
        PlayerState(location, isLocationChanged)
    class CompletedState(location: AdPlaybackPosition, isLocationChanged: Boolean = false) :
        PlayerState(location, isLocationChanged)
    class ErroredState(location: AdPlaybackPosition, isLocationChanged: Boolean = false) :
        PlayerState(location, isLocationChanged)
    class ExitingState(location: AdPlaybackPosition, isLocationChanged: Boolean = false) :
        PlayerState(location, isLocationChanged)

    /**
     * Equal only for the same subclass with the same location and flag. For example, a
     * PlayingState and a PausedState at one location differ, while two IdleStates there are equal.
     */
    override fun equals(other: Any?): Boolean =
        other is PlayerState && other.javaClass == javaClass && other.location == location &&
            other.isLocationChanged == isLocationChanged

    /**
     * Mixes the same three values that equals compares, so equal states always hash alike.
     */
    override fun hashCode(): Int = (javaClass.hashCode() * 31 + location.hashCode()) * 31 + isLocationChanged.hashCode()

    /**
     * Prints only the kind and the location, so states that differ only in their change flag print
     * the same.
     */
    override fun toString(): String = "${javaClass.simpleName}($location)"
}
