package com.veltavo.adtech.kantar

/*
* In the event of a string or Integer not being populated, this NullSafe formatter will return the string value 'NULL'
*/
object NullSafeFormatter {
    /**
     * The literal text "null" is treated like a missing value, so an upstream value written as
     * "null" is not passed on as a real string.
     */
    fun String?.stringToDisplay() =
        if (this.isNullOrEmpty() || this == "null") {
            NULL_STRING
        } else {
            this.toString()
        }

    /**
     * A null Int becomes the same "NULL" marker used for strings.
     */
    fun Int?.integerToString(): String {
        return this?.toString() ?: NULL_STRING
    }

    private const val NULL_STRING = "NULL"
}
