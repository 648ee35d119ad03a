/*
 * Holds one event record as plain values; every property is nullable and defaults to null, so an
 * instance can be built with any subset of fields supplied.
 */
package com.syladex.user.response

/**
 * Coordinates and price are kept as strings, not numbers.
 */
data class CompletedEvent(
    val cat_id: String? = null,
    val created_at: String? = null,
    val description: String? = null,
    val event_date: String? = null,
    val event_time: String? = null,
    val id: Int? = null,
    val image11: String? = null,
    val image12: String? = null,
    val image13: String? = null,
    val image14: String? = null,
    val latitude: String? = null,
    val location_id: Int? = null,
    val longitude: String? = null,
    val manager_id: Int? = null,
    val name: String? = null,
    val place: String? = null,
    val price: String? = null,
    val req_volunteer: Int? = null,
    val short_desc: String? = null,
    val status: Int? = null,
    val updated_at: String? = null

)
