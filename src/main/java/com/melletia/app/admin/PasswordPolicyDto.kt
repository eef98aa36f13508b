package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

/** Política de passwords. Todos os campos têm defaults. */
data class PasswordPolicyDto(
    @SerializedName(value = "min_length")
    val minLength: Int = 8,
    @SerializedName(value = "require_uppercase")
    val requireUppercase: Boolean = true,
    @SerializedName(value = "require_lowercase")
    val requireLowercase: Boolean = true,
    @SerializedName(value = "require_numbers")
    val requireNumbers: Boolean = true,
    @SerializedName(value = "require_special")
    val requireSpecial: Boolean = false,
    @SerializedName(value = "max_age_days")
    val maxAgeDays: Int = 0,
    @SerializedName(value = "prevent_reuse")
    val preventReuse: Int = 0,
)
