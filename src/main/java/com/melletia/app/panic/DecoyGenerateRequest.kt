/*
 * Request body telling the server how many decoy accounts to generate.
 */
package com.melletia.app.panic

import com.google.gson.annotations.SerializedName

data class DecoyGenerateRequest(
    @SerializedName("count") val count: Int = 1
)
