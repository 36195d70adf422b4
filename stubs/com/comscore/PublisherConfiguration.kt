// Stands in for the comScore publisher client configuration (com.comscore, not served): the
// publisher id the app counts under.
package com.comscore

class PublisherConfiguration private constructor(val publisherId: String) {
    class Builder {
        private var publisherId: String = ""

        fun publisherId(publisherId: String): Builder = apply { this.publisherId = publisherId }

        fun build(): PublisherConfiguration = PublisherConfiguration(publisherId)
    }
}
