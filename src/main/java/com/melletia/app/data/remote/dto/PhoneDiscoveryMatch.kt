package com.melletia.app.data.remote.dto

data class PhoneDiscoveryMatch(
    val id: String,
    val username: String,
    val displayName: String? = null,
    val avatarUrl: String? = null,
    /** The hash of the number that matched, as sent. */
    val hash: String? = null,
)
