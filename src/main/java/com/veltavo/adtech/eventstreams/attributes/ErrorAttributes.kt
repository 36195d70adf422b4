package com.veltavo.adtech.eventstreams.attributes

/**
 * Definition of attributes used to describe
 * an error
 */
interface ErrorAttributes {
    /** Error message **/
    val message: String
    /** Error type describing the error **/
    val type: String
    /** Error code **/
    val errorCode: String
}
