/*
 * An abstract Exception base type that adds no members of its own.
 */
package com.veltavo.adtech.sdk.playerservices

abstract class PlayerServicesException : Exception()
