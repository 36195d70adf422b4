/*
 * Pairs a consent category with its status, and defines each category's SDK group id and analytics
 * name and the status codes the SDK returns. Items compare by value.
 */
package com.veltavo.tve.onetrust.consents

/** The user's answer for one consent category; a null status is one the SDK did not know. */
class ConsentItem(consentCategory: ConsentCategory, consentStatus: ConsentStatus?) {
    val category: ConsentCategory = consentCategory
    val status: ConsentStatus? = consentStatus

    override fun equals(other: Any?) = other is ConsentItem && category == other.category && status == other.status

    /**
     * Matches equals: a null status adds 0, so two items with the same category and a null status
     * hash alike.
     */
    override fun hashCode() = 31 * category.hashCode() + (status?.hashCode() ?: 0)

    /**
     * E.g. "ConsentItem(ADVERTISING=GIVEN)", or "ConsentItem(ADVERTISING=null)" for a status the
     * SDK did not know.
     */
    override fun toString() = "ConsentItem($category=$status)"
}

/**
 * The consent categories the app asks about: [value] is the consent SDK's group id, [id] the name
 * the analytics consent payload uses.
 */
enum class ConsentCategory(val value: String, val id: String) {
    MEASUREMENT_AND_PERFORMANCE("C0002", "performance"),
    ADVERTISING("C0004", "advertising"),
}

/** A category's status as the consent SDK gives it: 1 given, 0 not given, -1 not asked yet. */
enum class ConsentStatus(val value: Int) {
    GIVEN(1),
    NOT_GIVEN(0),
    NOT_COLLECTED(-1),
}
