package com.veltavo.adtech.common

import com.veltavo.adtech.common.extensions.nullIfBlank

/*
 * A utility to parse client-facing country codes.
 * Input formats to handle are the following:
 * "AA" -> Valid. Parsed country code: "AA"
 * "AA-" -> Valid. Parsed country code: "AA"
 * "AA-B" -> Valid. Parsed country code: "AA"
 * "AA-BB" -> Valid. Parsed country code: "AA"
 * "AA-BBB" -> Valid. Parsed country code: "AA"
 */
private val countryCodePattern = Regex("^([A-Z]{2})(?:-[A-Z]{0,3})?$")

/**
 * Parses the given raw country code and returns a valid country code or null if one could not be parsed.
 * @param rawValue The raw country code string to parse.
 */
fun parseCountryCode(rawValue: String) =
    rawValue
        .trim()
        .uppercase()
        .nullIfBlank()
        ?.let { countryCodePattern.find(it)?.groupValues?.getOrNull(index = 1) }
