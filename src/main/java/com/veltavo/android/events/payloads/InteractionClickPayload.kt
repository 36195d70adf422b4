/*
 * Builds an interactionClick event from three text fields and a click index of zero or more, then
 * optional setters; unlike the other event payloads, it carries no header.
 */
package com.veltavo.android.events.payloads

/**
 * A click on an interactive element.
 */
class InteractionClickPayload(
    clickTarget: String,
    clickKind: String,
    location: String,
    clickIndex: Int,
) : EventPayload("interactionClick") {
    init {
        put("clickTarget", clickTarget)
        put("clickKind", clickKind)
        put("location", location)
        putAtLeast("clickIndex", clickIndex)
    }

    /**
     * A null templateId removes the field instead of writing null.
     */
    fun setTemplateId(templateId: String?) = put("templateId", templateId)
    fun setContentType(contentType: String) = put("contentType", contentType)
    fun setPersonalized(personalized: Boolean) = put("personalized", personalized)
    fun setElement(element: String) = put("element", element)
    fun setTargetText(targetText: String) = put("targetText", targetText)
    fun setTargetURI(targetUri: String) = put("targetURI", targetUri)
}
