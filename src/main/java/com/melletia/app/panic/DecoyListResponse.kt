/*
 * Wraps the accounts array returned when listing or generating decoys.
 */
package com.melletia.app.panic

import com.google.gson.annotations.SerializedName

data class DecoyListResponse(
    @SerializedName("accounts") val accounts: List<DecoyAccountDto> = emptyList()
)
