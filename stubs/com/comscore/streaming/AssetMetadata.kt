// Stands in for comScore's asset metadata (com.comscore.streaming, not served): the labels a
// builder was given, by builder method name.
package com.comscore.streaming

open class AssetMetadata internal constructor(val values: Map<String, Any?>) {
    override fun toString(): String = "${javaClass.simpleName}$values"
}
