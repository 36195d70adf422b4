/*
 * Supplies a serializer for ErrorMessageType, passing its qualified name, its values and the
 * single entry name PROBLEM_WITH_DEVICE_RESTART to z.a.
 */
package com.veltavo.player.featureconfig

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.z

internal object ErrorMessageTypeSerializer : () -> KSerializer<Any> {
    override fun invoke(): KSerializer<Any> = z.a(
        "com.veltavo.player.featureconfig." + "ErrorMessageType",
        ErrorMessageType.values(),
        arrayOf("PROBLEM_WITH_DEVICE_RESTART"),
        arrayOf<Array<Annotation>?>(null),
        null,
    )
}
