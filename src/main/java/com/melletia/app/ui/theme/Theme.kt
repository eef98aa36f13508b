/*
 * Builds a light and a dark Material 3 colour scheme from the palette colours and applies one of
 * them, along with the shapes and typography, to the given content. The theme mode picks dark or
 * light, and AUTO follows the system setting. A caller may instead pass darkTheme directly, which
 * overrides the mode. After each composition the code also paints the activity's status and
 * navigation bars with the scheme background and sets their icon contrast to match. In editor
 * preview the window step is skipped.
 */
package com.melletia.app.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import com.melletia.app.data.preferences.ThemeMode

/**
 * In the light scheme, Bg serves as both background and surface, and it is also the text colour on
 * primary, tertiary and error.
 */
private val MelletiaLightColors = lightColorScheme(
    primary              = MelletiaLightAccent,
    onPrimary            = MelletiaLightBg,
    primaryContainer     = MelletiaLightAccent3,
    onPrimaryContainer   = MelletiaLightBg,
    secondary            = MelletiaLightAccent2,
    onSecondary          = MelletiaLightInk,
    secondaryContainer   = MelletiaLightBg2,
    onSecondaryContainer = MelletiaLightInk,
    tertiary             = MelletiaLightAccentStr,
    onTertiary           = MelletiaLightBg,
    background           = MelletiaLightBg,
    onBackground         = MelletiaLightInk,
    surface              = MelletiaLightBg,
    onSurface            = MelletiaLightInk,
    surfaceVariant       = MelletiaLightBg2,
    onSurfaceVariant     = MelletiaLightMuted,
    error                = MelletiaDanger,
    onError              = MelletiaLightBg,
    outline              = MelletiaLightMuted,
    outlineVariant       = MelletiaLightBorder,
)

/**
 * The dark scheme differs from the light one beyond its palette: primaryContainer takes the
 * stronger AccentStr rather than Accent3, and tertiary takes Accent3.
 */
private val MelletiaDarkColors = darkColorScheme(
    primary              = MelletiaDarkAccent,
    onPrimary            = MelletiaDarkBg,
    primaryContainer     = MelletiaDarkAccentStr,
    onPrimaryContainer   = MelletiaDarkInk,
    secondary            = MelletiaDarkAccent2,
    onSecondary          = MelletiaDarkBg,
    secondaryContainer   = MelletiaDarkBg2,
    onSecondaryContainer = MelletiaDarkInk,
    tertiary             = MelletiaDarkAccent3,
    onTertiary           = MelletiaDarkInk,
    background           = MelletiaDarkBg,
    onBackground         = MelletiaDarkInk,
    surface              = MelletiaDarkBg,
    onSurface            = MelletiaDarkInk,
    surfaceVariant       = MelletiaDarkBg2,
    onSurfaceVariant     = MelletiaDarkMuted,
    error                = MelletiaDanger,
    onError              = MelletiaDarkInk,
    outline              = MelletiaDarkMuted,
    outlineVariant       = MelletiaDarkBorder,
)

@Composable
fun MelletiaTheme(
    themeMode: ThemeMode = ThemeMode.AUTO,
    darkTheme: Boolean = when (themeMode) {
        ThemeMode.LIGHT -> false
        ThemeMode.DARK  -> true
        // This default applies only when the caller omits darkTheme. If the caller passes
        // darkTheme, themeMode no longer affects the colours.
        ThemeMode.AUTO  -> isSystemInDarkTheme()
    },
    content: @Composable () -> Unit
) {
    val colors = if (darkTheme) MelletiaDarkColors else MelletiaLightColors
    val view   = LocalView.current

    // In layout preview, isInEditMode is true and the context is not an Activity, so the cast
    // below would fail.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the bar colours follow any switch
        // between light and dark.
        SideEffect {
            // The view's context must be the Activity itself. Otherwise this unchecked cast throws
            // a ClassCastException.
            val window = (view.context as Activity).window
            window.statusBarColor     = colors.background.toArgb()
            window.navigationBarColor = colors.background.toArgb()
            WindowCompat.getInsetsController(window, view).apply {
                // A light bar appearance means dark icons. So when darkTheme is false, the bars
                // get dark icons over the light background.
                isAppearanceLightStatusBars     = !darkTheme
                isAppearanceLightNavigationBars = !darkTheme
            }
        }
    }

    // Content reads these colours, MelletiaTypography and MelletiaShapes through MaterialTheme's
    // composition locals.
    MaterialTheme(
        colorScheme = colors,
        typography  = MelletiaTypography,
        shapes      = MelletiaShapes,
        content     = content
    )
}
