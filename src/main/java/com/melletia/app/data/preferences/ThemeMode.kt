/*
 * Selects light, dark or automatic theme behaviour.
 */
package com.melletia.app.data.preferences

enum class ThemeMode {
    LIGHT,
    DARK,
    AUTO
}
