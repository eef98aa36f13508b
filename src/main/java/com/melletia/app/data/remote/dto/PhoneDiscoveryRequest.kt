package com.melletia.app.data.remote.dto

/** SHA-256 hex hashes of E.164 phone numbers. */
data class PhoneDiscoveryRequest(val hashes: List<String>)
