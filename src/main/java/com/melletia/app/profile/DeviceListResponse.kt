/*
 * Gson wrapper for the device list, read from the JSON key devices.
 */
package com.melletia.app.profile

import com.google.gson.annotations.SerializedName

data class DeviceListResponse(
    @SerializedName("devices") val devices: List<DeviceDto> = emptyList(),
)
