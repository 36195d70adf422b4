package com.veltavo.tve.ui.components.utils

/** Clicks the app reports, by the name analytics knows them under. */
enum class ClickType(private val clickValue: String) {
    BACKBUTTON("back-button"),
    BUTTON("button"),
    CLOSE("close");

    val asString: String
        get() = clickValue

    fun getClickValue(): String = clickValue
}
