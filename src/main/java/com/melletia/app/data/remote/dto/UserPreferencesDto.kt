/*
 * Holds user preference settings that Gson maps to and from JSON. Each key matches its property
 * name, and every value is nullable so that a missing key stays distinct from false or zero.
 */
package com.melletia.app.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and absent
 * keys stay null; theme takes its JSON key from the property name alone.
 */
data class UserPreferencesDto(
    val theme: String? = null,
    @SerializedName("notificationsEnabled") val notificationsEnabled: Boolean? = null,
    @SerializedName("soundEnabled") val soundEnabled: Boolean? = null,
    @SerializedName("vibrationEnabled") val vibrationEnabled: Boolean? = null,
    @SerializedName("lockScreenNotifications") val lockScreenNotifications: Boolean? = null,
    @SerializedName("readReceipts") val readReceipts: Boolean? = null,
    @SerializedName("typingIndicators") val typingIndicators: Boolean? = null,
    @SerializedName("lastSeenVisible") val lastSeenVisible: Boolean? = null,
    @SerializedName("profilePhotoVisible") val profilePhotoVisible: String? = null,
    @SerializedName("statusVisible") val statusVisible: String? = null,
    @SerializedName("patternDetection") val patternDetection: String? = null,
    @SerializedName("decoyTrafficVolume") val decoyTrafficVolume: String? = null,
    @SerializedName("autoRevokeDays") val autoRevokeDays: Int? = null
)
