/*
 * Pairs a phone number with the code that was received for it.
 */
package com.melletia.app.data.remote.dto

data class PhoneVerifyRequest(val phone: String, val code: String)
