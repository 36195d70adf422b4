package com.veltavo.tve.eventmanager.componenteventtriggers

import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.templateengine.ComponentRenderer
import io.reactivex.subjects.PublishSubject

/** Publishes the items picked in the pages' components, with where they stood, and the errors the user is shown. */
class ComponentEventTriggers {

    data class ItemSelected(
        val componentId: String,
        val itemId: String,
        val position: Int,
        val autoPlay: Boolean
    )

    val itemSelections: PublishSubject<ItemSelected> = PublishSubject.create()
    val errors: PublishSubject<ErrorEventTrigger> = PublishSubject.create()

    fun trigger(event: ErrorEventTrigger) = errors.onNext(event)

    fun handleComponentItemSelected(
        componentItem: CollectionItem,
        componentItemPosition: Int,
        componentRenderer: ComponentRenderer,
        autoPlay: Boolean
    ) {
        itemSelections.onNext(
            ItemSelected(componentRenderer.component.id, componentItem.id, componentItemPosition, autoPlay)
        )
    }
}
