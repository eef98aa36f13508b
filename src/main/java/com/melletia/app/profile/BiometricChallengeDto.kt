/*
 * Gson model for the challenge string returned by the biometric challenge endpoint.
 */
package com.melletia.app.profile

import com.google.gson.annotations.SerializedName

data class BiometricChallengeDto(
    @SerializedName("challenge") val challenge: String,
)
