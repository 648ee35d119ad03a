/*
 * Models one filtered record whose every property is nullable and defaults to null.
 */
package com.syladex.user.response

/**
 * Because every property has a default, an instance can be built with no arguments; equality,
 * hashing and copy cover all twenty-four properties, and latitude, longitude, dates, times and
 * price are held as text.
 */
data class FilterData (
	val id : Int? = null,
	val cat_id : String? = null,
	val location_id : Int? = null,
	val manager_id : Int? = null,
	val name : String? = null,
	val req_volunteer : Int? = null,
	val alloted_vol : Int? = null,
	val place : String? = null,
	val latitude : String? = null,
	val longitude : String? = null,
	val event_date : String? = null,
	val event_time : String? = null,
	val todate : String? = null,
	val totime : String? = null,
	val price : String? = null,
	val short_desc : String? = null,
	val description : String? = null,
	val image11 : String? = null,
	val image12 : String? = null,
	val image13 : String? = null,
	val image14 : String? = null,
	val status : Int? = null,
	val data_days : String? = null,
	val category_name : String? = null
)
