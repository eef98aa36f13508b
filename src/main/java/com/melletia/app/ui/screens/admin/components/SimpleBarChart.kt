/*
 * Draws a fixed-height bar chart of labelled values on a Compose Canvas. Each draw pass reserves
 * padding for axes and labels, scales every bar against the largest value, then writes the Y
 * extremes and a thinned set of X labels with one native Paint shared by both label passes.
 * Nothing is drawn for an empty list.
 */
package com.melletia.app.ui.screens.admin.components

import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import kotlin.math.max

@Composable
fun SimpleBarChart(
    points: List<Pair<String, Float>>, // label, value
    modifier: Modifier = Modifier,
    barColor: Color = Color(0xFF00BFA5),
    axisColor: Color = Color(0xFF9E9E9E),
    showEveryNthLabel: Int = 0 // si 0, calcula automático
) {
    Canvas(modifier = modifier.height(180.dp)) {
        if (points.isEmpty()) return@Canvas
        val leftPad = 40f
        val rightPad = 12f
        val topPad = 12f
        val bottomPad = 36f
        val w = size.width - leftPad - rightPad
        val h = size.height - topPad - bottomPad

        // The floor of 1 keeps the divisor above zero when all values are zero; the top label then
        // reads 1.
        val maxY = (points.maxOfOrNull { it.second } ?: 0f).coerceAtLeast(1f)

        // Ejes
        // Y
        drawLine(axisColor, Offset(leftPad, topPad), Offset(leftPad, topPad + h), strokeWidth = 2f)
        // X
        drawLine(axisColor, Offset(leftPad, topPad + h), Offset(leftPad + w, topPad + h), strokeWidth = 2f)

        // Barras
        val n = points.size
        // Each point gets an equal slot: with w = 300 and 10 points, slot is 30, the bar 18 wide
        // and offset 6, so it sits centred.
        val slot = w / n
        val barW = slot * 0.6f
        val gap  = slot * 0.2f
        points.forEachIndexed { index, (_, v) ->
            val barH = (v / maxY) * h
            val x = index * slot + leftPad + gap
            val y = topPad + h - barH
            drawRect(color = barColor, topLeft = Offset(x, y), size = Size(barW, barH))
        }

        // Etiquetas Y (0..max)
        val paint = Paint().apply {
            color = axisColor.toArgb()
            textSize = 22f
            isAntiAlias = true
        }
        drawContext.canvas.nativeCanvas.apply {
            drawText("${String.format("%.0f", maxY)}", 2f, topPad + 16f, paint)
            drawText("0", 2f, topPad + h, paint)
        }

        // Etiquetas X (cada N puntos)
        val stride = if (showEveryNthLabel > 0) showEveryNthLabel else (max(1, n / 6))
        points.forEachIndexed { index, (label, _) ->
            if (index % stride == 0) {
                val textWidth = paint.measureText(label)
                // Centres the label on its slot's midpoint, which is also the bar's centre.
                val cx = index * slot + leftPad + slot / 2f
                drawContext.canvas.nativeCanvas.drawText(
                    label,
                    cx - textWidth / 2f,
                    topPad + h + 24f,
                    paint
                )
            }
        }
    }
}
