/*
 * Defines the Compose navigation graph for the Conversations tab, where every destination is a
 * string route and the `nav` controller's back stack decides what Back returns to. Chat routes
 * always come from `buildChatRoute`, which URL-encodes the peer label into a `peerLabel` query
 * argument. The parent can push a chat from outside through the pending-chat effect, which resets
 * the stack to `list` before opening it. Group mutes go through a repository fetched from the
 * application's Hilt entry point, and call requests from a chat go to the activity-scoped
 * `CallViewModel`.
 */
package com.melletia.app.ui.screens.main

import androidx.compose.ui.platform.LocalContext
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.melletia.app.group.GroupMuteEntryPoint
import com.melletia.app.ui.screens.groups.GroupInviteScreen
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.launch
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.melletia.app.call.CallViewModel
import com.melletia.app.ui.screens.chat.ChatScreen
import com.melletia.app.ui.screens.chat.NewConversationScreen
import com.melletia.app.ui.screens.conferences.ConferenceRoomScreen
import com.melletia.app.ui.screens.conferences.ConferencesListScreen
import com.melletia.app.ui.screens.conversations.ConversationsListScreen
import com.melletia.app.ui.screens.groups.CreateGroupScreen
import com.melletia.app.ui.screens.groups.GroupDetailScreen
import com.melletia.app.ui.screens.groups.GroupMembersScreen
import com.melletia.app.ui.screens.groups.GroupsListScreen
import com.melletia.app.ui.screens.location.LiveLocationMapScreen
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * Internal nav graph hosted inside the Conversations main tab:
 *
 *   list ─┬─► chat/{id}?peerLabel=…
 *         ├─► new ─┬─► chat/{id}
 *         │        └─► groups
 *         │        └─► conferences/list
 *         ├─► groups ─► groups/new | groups/{id} | groups/{id}/members
 *         └─► conferences/list ─► conferences/{slug}
 *
 * [pendingChatId] (and [pendingChatLabel]) let the parent ask the host to
 * navigate to a specific conversation once it lands in composition. Consumed
 * once via [onPendingChatConsumed].
 */
@Composable
fun ConversationsNavHost(
    modifier: Modifier = Modifier,
    pendingChatId: String? = null,
    pendingChatLabel: String = "",
    onPendingChatConsumed: () -> Unit = {},
    onOpenArchived: () -> Unit = {},
) {
    val nav = rememberNavController()
    // This scope is cancelled when the host leaves composition, so a mute launched from group
    // detail can be cut short if the tab is torn down mid-call.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // `remember` has no keys, so the Hilt entry-point lookup runs once per host composition rather
    // than on every recomposition.
    val groupMutes = remember { EntryPointAccessors.fromApplication(context.applicationContext, GroupMuteEntryPoint::class.java).groupMuteRepository() }

    // Keyed on the id only, so the effect reruns when the id changes. The same id sent twice in a
    // row does nothing the second time unless the parent first clears it.
    LaunchedEffect(pendingChatId) {
        if (!pendingChatId.isNullOrBlank()) {
            // For example, with the stack list → groups → groups/7 and a pending id abc, this
            // leaves list → chat/abc?peerLabel=…, because `popUpTo("list")` keeps `list` and drops
            // everything above it. `launchSingleTop` stops a second copy of an identical chat
            // route from being stacked.
            nav.navigate(buildChatRoute(pendingChatId, pendingChatLabel)) {
                launchSingleTop = true
                popUpTo("list")
            }
            // This is called only after a navigation has been issued, so a blank or null id is
            // never reported as consumed.
            onPendingChatConsumed()
        }
    }

    // The `popUpTo("list")` and `popBackStack("list")` calls below rely on this start destination
    // always being at the bottom of the stack.
    NavHost(navController = nav, startDestination = "list", modifier = modifier) {

        composable("list") {
            // Single-top compares the full route string, label included, so a repeated tap on the
            // same row does not stack a duplicate chat.
            ConversationsListScreen(
                onOpenConversation = { id, label -> nav.navigate(buildChatRoute(id, label)) { launchSingleTop = true } },
                onNewConversation  = { nav.navigate("new") { launchSingleTop = true } },
                onOpenArchived     = onOpenArchived,
            )
        }

        composable("new") {
            // Popping `new` inclusively means Back from the opened chat returns to the list
            // instead of the picker.
            NewConversationScreen(
                onBack      = { nav.popBackStack() },
                onConversationReady = { convId, label ->
                    nav.navigate(buildChatRoute(convId, label)) { popUpTo("new") { inclusive = true } }
                },
                onCreateGroup     = { nav.navigate("groups") },
                onOpenConferences = { nav.navigate("conferences/list") },
            )
        }

        // Conferences ─────────────────────────────────────────────────────────
        composable("conferences/list") {
            ConferencesListScreen(
                onBack    = { nav.popBackStack() },
                onOpenRoom = { slug -> nav.navigate("conferences/$slug") },
            )
        }
        composable(
            "conferences/{slug}",
            arguments = listOf(navArgument("slug") { type = NavType.StringType }),
        ) { entry ->
            val slug = entry.arguments?.getString("slug") ?: ""
            // If the argument is missing, the slug falls back to an empty string rather than null.
            ConferenceRoomScreen(slug = slug, onBack = { nav.popBackStack() })
        }

        // Groups ──────────────────────────────────────────────────────────────
        composable("groups") {
            GroupsListScreen(
                onBack          = { nav.popBackStack() },
                onOpenGroup     = { gid -> nav.navigate("groups/$gid") },
                onCreateTapped  = { nav.navigate("groups/new") },
            )
        }
        composable("groups/new") {
            // The new group's detail replaces the creation screen, so Back from the detail returns
            // to the groups list.
            CreateGroupScreen(
                onBack       = { nav.popBackStack() },
                onGroupCreated = { groupId, _ ->
                    nav.navigate("groups/$groupId") {
                        popUpTo("groups/new") { inclusive = true }
                    }
                },
            )
        }
        composable(
            "groups/{groupId}",
            arguments = listOf(navArgument("groupId") { type = NavType.StringType }),
        ) { entry ->
            val gid = entry.arguments?.getString("groupId") ?: ""
            // Leaving the group unwinds every screen down to `list`. Opening its conversation
            // passes an empty label, which produces `peerLabel=`.
            GroupDetailScreen(
                groupId       = gid,
                onBack        = { nav.popBackStack() },
                onOpenMembers = { g -> nav.navigate("groups/$g/members") },
                onLeft        = { nav.popBackStack("list", inclusive = false) },
                onOpenConversation = { convId -> nav.navigate(buildChatRoute(convId, "")) },
                onMute = { g, convId, duration -> scope.launch { groupMutes.muteGroup(g, convId, duration) } },
                onOpenInvite = { g -> nav.navigate("groups/$g/invite") },
            )
        }
        // `orEmpty()` gives the same empty-string fallback as the `?: ""` used by the sibling
        // routes.
        composable(
            "groups/{groupId}/invite",
            arguments = listOf(navArgument("groupId") { type = NavType.StringType }),
        ) { entry ->
            GroupInviteScreen(groupId = entry.arguments?.getString("groupId").orEmpty(), onBack = { nav.popBackStack() })
        }
        composable(
            "groups/{groupId}/members",
            arguments = listOf(navArgument("groupId") { type = NavType.StringType }),
        ) { entry ->
            val gid = entry.arguments?.getString("groupId") ?: ""
            GroupMembersScreen(
                groupId = gid,
                onBack  = { nav.popBackStack() },
            )
        }

        // Chat ────────────────────────────────────────────────────────────────
        composable(
            "chat/{conversationId}?peerLabel={peerLabel}",
            arguments = listOf(
                navArgument("conversationId") { type = NavType.StringType },
                navArgument("peerLabel") { type = NavType.StringType; defaultValue = "" },
            ),
        ) { entry ->
            val convId = entry.arguments?.getString("conversationId") ?: ""
            // The activity's CallViewModel, the one MelletiaNavHost watches to open the call screens.
            val callViewModel = hiltViewModel<CallViewModel>(LocalContext.current as ComponentActivity)
            // The location route reuses the raw `conversationId` argument. Calls are delegated to
            // the activity-scoped view model rather than navigated to from here.
            ChatScreen(
                onBack         = { nav.popBackStack() },
                onOpenLocation = { nav.navigate("location/$convId") { launchSingleTop = true } },
                onStartCall    = { peerId, isVideo, conversationId ->
                    callViewModel.startCall(peerId, isVideo, conversationId)
                },
            )
        }

        // Location viewer ─────────────────────────────────────────────────────
        composable(
            "location/{conversationId}",
            arguments = listOf(navArgument("conversationId") { type = NavType.StringType }),
        ) { entry ->
            LiveLocationMapScreen(conversationId = entry.arguments?.getString("conversationId").orEmpty())
        }
    }
}

/**
 * `URLEncoder` uses form encoding, so "Ana Ruiz & co" becomes "Ana+Ruiz+%26+co" and cannot break
 * the query string. The `conversationId` is inserted unchanged, so it must not contain `/` or `?`.
 */
private fun buildChatRoute(conversationId: String, label: String): String {
    val encoded = URLEncoder.encode(label, StandardCharsets.UTF_8.name())
    return "chat/$conversationId?peerLabel=$encoded"
}

private fun decode(value: String): String =
    URLDecoder.decode(value, StandardCharsets.UTF_8.name())
