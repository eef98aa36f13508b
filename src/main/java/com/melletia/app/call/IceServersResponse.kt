/*
 * Gson model holding the ice_servers list from the server.
 */
package com.melletia.app.call

import com.google.gson.annotations.SerializedName

data class IceServersResponse(
    @SerializedName("ice_servers") val iceServers: List<IceServerDto>,
)
