/*
 * Request body sending a lifetime in seconds under the ttl_seconds key.
 */
package com.melletia.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class DisappearingRequest(@SerializedName("ttl_seconds") val ttlSeconds: Long)
