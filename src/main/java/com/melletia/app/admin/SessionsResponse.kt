/*
 * Lists session points under the key data, and stays empty when the key is absent.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class SessionsResponse(
    @SerializedName("data") val data: List<SessionPointDto> = emptyList(),
)
