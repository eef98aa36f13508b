/*
 * Hosts the main tabs under a bottom bar. The selected tab's name lives in the caller's
 * SavedStateHandle under HOME_TAB, so bar taps, deep links and recreation all read and write the
 * same key. Each tab's content sits in a SaveableStateProvider keyed by tab name, which keeps its
 * saved state while another tab is shown. The Contacts tab opens a chat by setting the pending id
 * and label and switching to Conversations, whose host consumes and clears the id.
 */
package com.melletia.app.ui.screens.main

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/** Key in home's back-stack entry holding the selected [MainTab] name; deep links set it too. */
const val HOME_TAB = "home_tab"

/**
 * The signed-in shell: a bottom bar over [MainTab], each tab with its own navigation. The callbacks
 * lead out of the tabs to routes of the top-level graph.
 */
@Composable
internal fun HomeScreen(
    tabState: SavedStateHandle,
    onOpenArchived: () -> Unit,
    onOpenContactRequests: () -> Unit,
    onOpenSafetyNumber: (peerUserId: String, peerLabel: String) -> Unit,
    onOpenCallDetail: (callId: String) -> Unit,
) {
    // Falls back to Conversations when the key is absent.
    val tabName by tabState.getStateFlow(HOME_TAB, MainTab.Conversations.name).collectAsStateWithLifecycle()
    // valueOf throws IllegalArgumentException when the stored name matches no MainTab entry, for
    // example if a deep link writes an unknown name under HOME_TAB.
    val tab = MainTab.valueOf(tabName)
    // A chat the Contacts tab asked to open; the Conversations host opens it and clears it.
    var pendingChatId by rememberSaveable { mutableStateOf<String?>(null) }
    // Only the id is reset when consumed. The label stays until the next request overwrites it.
    var pendingChatLabel by rememberSaveable { mutableStateOf("") }
    // Keeps each tab's back stack while another tab is shown.
    val tabStates = rememberSaveableStateHolder()

    Scaffold(
        bottomBar = {
            NavigationBar(Modifier.testTag(MainScaffoldTestTags.BOTTOM_BAR)) {
                // The bar lists tabs in MainTab's declaration order. A tap only writes the name
                // into tabState, and the flow above then recomposes with the new tab.
                MainTab.entries.forEach { item ->
                    NavigationBarItem(
                        selected = item == tab,
                        onClick = { tabState[HOME_TAB] = item.name },
                        icon = {
                            Icon(item.icon, contentDescription = null, modifier = Modifier.testTag(item.testTag + MainScaffoldTestTags.TAB_ICON_SUFFIX))
                        },
                        label = { Text(item.label) },
                        modifier = Modifier.testTag(item.testTag),
                    )
                }
            }
        },
    ) { padding ->
        val modifier = Modifier.fillMaxSize().padding(padding)
        // Keyed by tab name, so switching tabs disposes the old content but keeps its saveable
        // state for when it is shown again.
        tabStates.SaveableStateProvider(tab.name) {
            when (tab) {
                // The pending id and label are handed in, and onPendingChatConsumed sets the id
                // back to null.
                MainTab.Conversations -> ConversationsNavHost(
                    modifier = modifier,
                    pendingChatId = pendingChatId,
                    pendingChatLabel = pendingChatLabel,
                    onPendingChatConsumed = { pendingChatId = null },
                    onOpenArchived = onOpenArchived,
                )
                // The pending chat is set before switching tabs, so the Conversations host already
                // sees the id when it first composes.
                MainTab.Contacts -> ContactsNavHost(
                    modifier = modifier,
                    onOpenConversation = { conversationId, contactName ->
                        pendingChatId = conversationId
                        pendingChatLabel = contactName
                        tabState[HOME_TAB] = MainTab.Conversations.name
                    },
                    onOpenRequests = onOpenContactRequests,
                    onOpenSafetyNumber = onOpenSafetyNumber,
                )
                // Calls has no nested host; a call's detail leaves the tabs through
                // onOpenCallDetail.
                MainTab.Calls -> CallsTab(modifier = modifier, onOpenCallDetail = onOpenCallDetail)
                // Settings gets only the modifier, and its navigation stays inside its own host.
                MainTab.Settings -> SettingsNavHost(modifier = modifier)
            }
        }
    }
}
