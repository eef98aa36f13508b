/*
 * Wraps one phone number that a verification code is requested for.
 */
package com.melletia.app.data.remote.dto

data class PhoneRequestCodeRequest(val phone: String)
