/*
 * Defines the fixed colour values for a light palette and a dark palette, plus three status
 * colours shared by both. Each value is written as 0xAARRGGBB, so the first byte is alpha.
 * Theme.kt maps these colours into Material colour schemes.
 */
package com.melletia.app.ui.theme

import androidx.compose.ui.graphics.Color

val MelletiaLightBg    = Color(0xFFF6EFE6)
val MelletiaLightBg2   = Color(0xFFEFE0CF)
val MelletiaLightInk   = Color(0xFF19130E)
val MelletiaLightMuted = Color(0xFF4D3F35)
val MelletiaLightAccent    = Color(0xFF0B4F7A)
val MelletiaLightAccentStr = Color(0xFF063454)
/**
 * Accent2 has the same value in the light and dark palettes.
 */
val MelletiaLightAccent2   = Color(0xFFE0A335)
val MelletiaLightAccent3   = Color(0xFF1B7FB3)
val MelletiaLightCard      = Color(0xF7FFFFFF)  // white + 0xF7 alpha
val MelletiaLightBorder    = Color(0x1F19130E)  // Ink + 0x1F alpha

val MelletiaDarkBg    = Color(0xFF0E1116)
val MelletiaDarkBg2   = Color(0xFF141A22)
val MelletiaDarkInk   = Color(0xFFF2EFE9)
val MelletiaDarkMuted = Color(0xFFD4CDC7)
val MelletiaDarkAccent    = Color(0xFF3AA1D8)
val MelletiaDarkAccentStr = Color(0xFF1A6FA2)
val MelletiaDarkAccent2   = Color(0xFFE0A335)
val MelletiaDarkAccent3   = Color(0xFF3F8BBD)
/**
 * An alpha of 0xF2 is 242/255, so this near-black card colour is about 95% opaque.
 */
val MelletiaDarkCard      = Color(0xF215191F)
val MelletiaDarkBorder    = Color(0x14FFFFFF)  // white + 0x14 alpha

/**
 * Not theme-specific; MelletiaDanger is the error colour in both schemes.
 */
val MelletiaSuccess  = Color(0xFF4CAF50)
/**
 * Neither colour scheme in Theme.kt refers to MelletiaSuccess or MelletiaWarning.
 */
val MelletiaWarning  = Color(0xFFFF9800)
val MelletiaDanger   = Color(0xFFF44336)
