/*
 * Groups funnel, retention and week-over-week sections; each defaults to a fresh instance built by
 * its own no-argument constructor.
 */
package com.melletia.app.admin

import com.google.gson.annotations.SerializedName

data class HealthGrowthDto(
    @SerializedName("funnel") val funnel: FunnelDto = FunnelDto(),
    @SerializedName("retention") val retention: RetentionDto = RetentionDto(),
    @SerializedName("weekOverWeek") val weekOverWeek: WeekOverWeekDto = WeekOverWeekDto()
)
