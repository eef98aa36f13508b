package com.melletia.app.ui.components

import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/**
 * The QR code of [data] as a square black-on-white bitmap of [sizePx] pixels (ZXing, one-module
 * margin), or null when ZXing cannot encode it.
 */
fun generateQrBitmap(data: String, sizePx: Int): Bitmap? = runCatching {
    val matrix = QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, sizePx, sizePx, mapOf(EncodeHintType.MARGIN to 1))
    val pixels = IntArray(matrix.width * matrix.height) { i ->
        if (matrix.get(i % matrix.width, i / matrix.width)) Color.BLACK else Color.WHITE
    }
    Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
}.getOrNull()

/** Shows the QR code of [data] at [size]; nothing is drawn if it cannot be encoded. */
@Composable
fun QrCodeImage(data: String, size: Dp) {
    val sizePx = with(LocalDensity.current) { size.roundToPx() }
    val bitmap = remember(data, sizePx) { generateQrBitmap(data, sizePx) } ?: return
    Image(bitmap = bitmap.asImageBitmap(), contentDescription = "QR code", modifier = Modifier.size(size))
}
