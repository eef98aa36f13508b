/*
 * Holds non-null QR text serialized under the JSON key qr_data.
 */
package com.melletia.app.data.remote.dto

import com.google.gson.annotations.SerializedName

data class ContactQrScanRequest(
    @SerializedName("qr_data") val qrData: String
)
