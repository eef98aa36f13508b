/*
 * Draws a line chart of labelled values on a 160 dp Compose Canvas without a chart library. Each
 * point's index maps to an evenly spaced x position, and its value maps to a y position scaled
 * from zero up to the largest value. It then draws the axes, the connecting segments, optional
 * dots, min and max labels, first and last x labels through the native Android canvas, and a faint
 * midline.
 */
package com.melletia.app.ui.screens.admin.components

import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp

/**
 * Gráfico lineal simple dibujado con Canvas (sin dependencias externas).
 * @param points lista de (label X, valor Y) ej: ("07/03", 120f)
 */


@Composable
fun SimpleLineChart(
    points: List<Pair<String, Float>>,
    modifier: Modifier = Modifier,
    lineColor: Color = Color(0xFF2962FF),
    axisColor: Color = Color(0xFF9E9E9E),
    fillPointDots: Boolean = true
) {
    Canvas(modifier = modifier.height(160.dp)) {
        // Empty input draws nothing, not even the axes, so points.first() further down never runs
        // on an empty list.
        if (points.isEmpty()) return@Canvas

        val padL = 40f      // margen izq para Y-labels
        val padR = 12f
        val padT = 12f
        val padB = 28f      // margen inf para X-labels
        val w = size.width - padL - padR
        val h = size.height - padT - padB

        // The top of the scale is at least 1, so yFor never divides by zero. Data such as [0, -5]
        // gives maxV 1, and negative values plot below the x axis.
        val maxV = (points.maxOfOrNull { it.second } ?: 0f).coerceAtLeast(1f)
        val minV = 0f

        // With a single point the divisor is clamped to 1, which puts that point at padL. With 5
        // points across w = 200, the step is 50.
        fun xFor(i: Int) = padL + i * (w / (points.size - 1).coerceAtLeast(1))
        fun yFor(v: Float) = padT + h - ((v - minV) / (maxV - minV)) * h

        // Ejes
        drawLine(axisColor, Offset(padL, padT), Offset(padL, padT + h), strokeWidth = 2f)
        drawLine(axisColor, Offset(padL, padT + h), Offset(padL + w, padT + h), strokeWidth = 2f)

        // Líneas del gráfico
        for (i in 0 until points.size - 1) {
            drawLine(
                color = lineColor,
                start = Offset(xFor(i), yFor(points[i].second)),
                end = Offset(xFor(i + 1), yFor(points[i + 1].second)),
                strokeWidth = 4f
            )
        }

        // Puntos
        if (fillPointDots) points.forEachIndexed { i, _ ->
            drawCircle(lineColor, radius = 5f, center = Offset(xFor(i), yFor(points[i].second)))
        }

        // Etiquetas texto usando nativeCanvas
        val paint = Paint().apply {
            color = axisColor.toArgb()
            textSize = 24f
            isAntiAlias = true
        }
        drawContext.canvas.nativeCanvas.apply {
            // Y-labels: máx, mín
            drawText("%.0f".format(maxV), 2f, padT + 18f, paint)
            drawText("%.0f".format(minV), 2f, padT + h, paint)

            // X-labels: primero, último (evita saturación)
            drawText(points.first().first, padL, padT + h + 22f, paint)
            if (points.size > 1) {
                val last = points.last().first
                // Right-aligns the last label so that its text ends exactly at the end of the x
                // axis.
                drawText(last, padL + w - paint.measureText(last), padT + h + 22f, paint)
            }
        }
        // Línea horizontal tenue (mitad)
        drawLine(
            color = axisColor.copy(alpha = 0.3f),
            start = Offset(padL, padT + h / 2),
            end = Offset(padL + w, padT + h / 2),
            strokeWidth = 1f
        )
    }
}
