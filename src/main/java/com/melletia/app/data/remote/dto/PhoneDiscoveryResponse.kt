/*
 * Holds the discovery matches, which are null when the response carries none.
 */
package com.melletia.app.data.remote.dto

data class PhoneDiscoveryResponse(val matches: List<PhoneDiscoveryMatch>? = null)
