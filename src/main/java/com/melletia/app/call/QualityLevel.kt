package com.melletia.app.call

/**
 * Nível de qualidade da chamada, derivado de RTT + perda de pacotes.
 */
enum class QualityLevel { GOOD, FAIR, POOR }
