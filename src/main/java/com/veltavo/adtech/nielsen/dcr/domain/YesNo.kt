/*
 * Two flag enums differ only in their serialized strings. YesNoFactory maps a Boolean to the short
 * "y"/"n" form and toYesNo maps it to the long "yes"/"no" form.
 */
package com.veltavo.adtech.nielsen.dcr.domain

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A flag written as "yes" or "no". */
@Serializable
enum class YesNo {
    @SerialName("yes") YES,
    @SerialName("no") NO,
}

/** A flag written as "y" or "n". */
@Serializable
enum class YesNoAbbreviation {
    @SerialName("y") YES,
    @SerialName("n") NO,
}

object YesNoFactory {
    fun fromBoolean(value: Boolean): YesNoAbbreviation = if (value) YesNoAbbreviation.YES else YesNoAbbreviation.NO
}

fun Boolean.toYesNo(): YesNo = if (this) YesNo.YES else YesNo.NO
