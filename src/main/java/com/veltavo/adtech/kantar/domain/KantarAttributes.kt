package com.veltavo.adtech.kantar.domain

import com.veltavo.adtech.kantar.NullSafeFormatter.stringToDisplay

/**
 * A Kantar attribute value: the text, or "NULL" when it is missing.
 */
fun String?.toAttributeValue(): String = stringToDisplay()
