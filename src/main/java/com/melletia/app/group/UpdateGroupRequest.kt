package com.melletia.app.group

import com.google.gson.annotations.SerializedName

/**
 * Atualização parcial de um grupo; todos os campos são opcionais.
 */
data class UpdateGroupRequest(
    val name: String? = null,
    val description: String? = null,
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    @SerializedName("is_private") val isPrivate: Boolean? = null,
    @SerializedName("public_enabled") val publicEnabled: Boolean? = null,
    @SerializedName("public_muted") val publicMuted: Boolean? = null,
)
