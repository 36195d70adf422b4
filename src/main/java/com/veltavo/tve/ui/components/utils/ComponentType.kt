package com.veltavo.tve.ui.components.utils

/** The app's components, by the name analytics knows them under. */
enum class ComponentType(private val componentValue: String) {
    ACCOUNT("account");

    fun getComponentValue(): String = componentValue
}
