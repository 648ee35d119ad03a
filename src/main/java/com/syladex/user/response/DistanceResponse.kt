/*
 * Declares an empty response type that holds no fields or data.
 */
package com.syladex.user.response

class DistanceResponse (){
 }
