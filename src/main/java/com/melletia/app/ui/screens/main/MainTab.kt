/*
 * Defines the four bottom-navigation tabs, pairing each with a Portuguese label, a Material icon
 * and a test tag taken from MainScaffoldTestTags.
 */
package com.melletia.app.ui.screens.main

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Top-level navigation destinations driven by the bottom navigation.
 */
internal enum class MainTab(
    val label: String,
    val icon: ImageVector,
    val testTag: String
) {
    /**
     * Declaration order fixes each tab's ordinal and its position in entries.
     */
    Conversations(
        label = "Conversas",
        icon = Icons.AutoMirrored.Filled.Chat,
        testTag = MainScaffoldTestTags.TAB_CONVERSATIONS
    ),
    Contacts(
        label = "Contactos",
        icon = Icons.Filled.People,
        testTag = MainScaffoldTestTags.TAB_CONTACTS
    ),
    Calls(
        label = "Chamadas",
        icon = Icons.Filled.Call,
        testTag = MainScaffoldTestTags.TAB_CALLS
    ),
    /**
     * Appending TAB_ICON_SUFFIX to this testTag gives main_tab_settings_icon.
     */
    Settings(
        label = "Definições",
        icon = Icons.Filled.Settings,
        testTag = MainScaffoldTestTags.TAB_SETTINGS
    )
}
