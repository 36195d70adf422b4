package com.veltavo.player.common.errors

/** Thrown when a component that lives in the player session is built with no session open. */
class MissingScopeException : IllegalStateException("No playerSession scope: the player session is not running")
