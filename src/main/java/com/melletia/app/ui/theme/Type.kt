/*
 * Builds the app's Material 3 type scale from the default Typography, changing only each style's
 * font family, so sizes, weights, line heights and spacing stay the defaults. Display, headline
 * and titleLarge get Fraunces; titleMedium, titleSmall, body and label styles get Bricolage
 * Grotesque.
 */
package com.melletia.app.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import com.melletia.app.R

/**
 * A style asking for FontStyle.Italic resolves to fraunces_italic; other styles use the upright
 * file.
 */
private val Fraunces = FontFamily(
    Font(R.font.fraunces),
    Font(R.font.fraunces_italic, style = FontStyle.Italic),
)
private val BricolageGrotesque = FontFamily(Font(R.font.bricolage_grotesque))

private val Base = Typography()
/**
 * copy changes only fontFamily and keeps every other attribute of the default style.
 */
private fun TextStyle.serif() = copy(fontFamily = Fraunces)
private fun TextStyle.sans() = copy(fontFamily = BricolageGrotesque)

/** Fraunces for display, headline and title text; Bricolage Grotesque for body and labels. */
val MelletiaTypography = Typography(
    displayLarge = Base.displayLarge.serif(),
    displayMedium = Base.displayMedium.serif(),
    displaySmall = Base.displaySmall.serif(),
    headlineLarge = Base.headlineLarge.serif(),
    headlineMedium = Base.headlineMedium.serif(),
    headlineSmall = Base.headlineSmall.serif(),
    titleLarge = Base.titleLarge.serif(),
    titleMedium = Base.titleMedium.sans(),
    titleSmall = Base.titleSmall.sans(),
    bodyLarge = Base.bodyLarge.sans(),
    bodyMedium = Base.bodyMedium.sans(),
    bodySmall = Base.bodySmall.sans(),
    labelLarge = Base.labelLarge.sans(),
    labelMedium = Base.labelMedium.sans(),
    labelSmall = Base.labelSmall.sans(),
)
