/*
 * Maps each component to the string analytics receives.
 */
package com.veltavo.tve.ui.components.utils

/** The app's components, by the name analytics knows them under. */
enum class ComponentType(val value: String) {
    HOME("home"),
    SHOWS("shows"),
    SEARCH("search"),
    ACCOUNT("account"),
    LIVE("live"),
    CMP_LIGHT("cmp-light"),
    LOGIN("login"),
    PLAYER_ERROR_PAGE("player-error-page");

    /**
     * Both getComponentValue and label return value.
     */
    fun getComponentValue(): String = value

    fun label(): String = value
}
