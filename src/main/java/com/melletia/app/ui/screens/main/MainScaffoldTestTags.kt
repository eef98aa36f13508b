package com.melletia.app.ui.screens.main

/**
 * Test tag constants for the main scaffold and its bottom navigation tabs.
 */
object MainScaffoldTestTags {

    const val BOTTOM_BAR = "main_scaffold_bottom_bar"

    /**
     * Tab tags; an icon tag appends TAB_ICON_SUFFIX, e.g. "main_tab_calls_icon".
     */
    const val TAB_CONVERSATIONS = "main_tab_conversations"
    const val TAB_CONTACTS = "main_tab_contacts"
    const val TAB_CALLS = "main_tab_calls"
    const val TAB_SETTINGS = "main_tab_settings"

    /**
     * Suffix for per-tab icon test tags.
     */
    const val TAB_ICON_SUFFIX = "_icon"
}
