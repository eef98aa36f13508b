package com.melletia.app.ui.screens.admin

import com.melletia.app.admin.PlanDto
import kotlin.math.roundToLong

/**
 * Numeric fields stay strings; defaults describe a plan being created.
 */
internal data class PlanEditorState(
    val id: String = "",
    val name: String = "",
    val priceCents: String = "0",
    val currency: String = "EUR",
    val features: List<String> = emptyList(),
    val storageBytes: String = "0",
    val messagesPerDay: String = "0",
    val maxDevices: String = "3",
    val isActive: Boolean = true,
    val isCreate: Boolean = true,
) {
    companion object {
        /**
         * A non-positive priceMonthly falls back to price; the amount times 100 is rounded to the
         * nearest cent. Either active flag marks the plan active.
         */
        fun from(p: PlanDto) = PlanEditorState(
            id = p.id,
            name = p.label ?: p.name,
            priceCents = ((p.priceMonthly.takeIf { it > 0 } ?: p.price) * 100).roundToLong().toString(),
            currency = p.currency ?: "EUR",
            features = p.features,
            storageBytes = p.storageBytes.toString(),
            messagesPerDay = p.messagesPerDay.toString(),
            maxDevices = p.maxDevices.toString(),
            isActive = p.isActive || p.active,
            isCreate = false,
        )
    }
}
