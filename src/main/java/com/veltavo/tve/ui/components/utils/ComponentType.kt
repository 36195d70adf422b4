package com.veltavo.tve.ui.components.utils

/** The app's components, by the name analytics knows them under. */
enum class ComponentType(val value: String) {
    HOME("home"),
    SHOWS("shows"),
    SEARCH("search"),
    ACCOUNT("account"),
    LIVE("live");

    fun getComponentValue(): String = value
}
