package com.melletia.app.crypto.signal

import com.google.gson.annotations.SerializedName

/** kyberPreKeys is null when no Kyber pre-keys are published with this upload. */
data class UploadKeysRequest(
    @SerializedName("registrationId") val registrationId: Int,
    @SerializedName("identityKey") val identityKey: String,
    @SerializedName("signedPreKey") val signedPreKey: SignedPreKeyDto,
    @SerializedName("oneTimePreKeys") val oneTimePreKeys: List<PreKeyDto>,
    @SerializedName("kyberPreKeys") val kyberPreKeys: List<KyberPreKeyDto>? = null,
)
