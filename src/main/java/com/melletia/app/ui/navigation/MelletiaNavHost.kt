package com.melletia.app.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.navigation.NavType

import com.melletia.app.auth.DeepLinkHandler
import com.melletia.app.call.CallState
import com.melletia.app.call.CallViewModel
import com.melletia.app.domain.model.AuthState
import com.melletia.app.ui.viewmodel.AuthViewModel

import dagger.hilt.android.EntryPointAccessors

import kotlinx.coroutines.flow.collectLatest

@Composable
fun MelletiaNavHost(
    authViewModel: AuthViewModel = hiltViewModel(),
    callViewModel: CallViewModel = hiltViewModel(),
    deepLinkHandler: DeepLinkHandler = run {
        hiltViewModel<AuthViewModel>()
        val context = LocalContext.current
        // The entry-point lookup runs once per composition and is reused across recompositions.
        // The handler comes from the application component, not from a ViewModel scope.
        remember {
            EntryPointAccessors.fromApplication(
                context.applicationContext,
                DeepLinkHandlerEntryPoint::class.java,
            ).deepLinkHandler()
        }
    },
) {
    val navController = rememberNavController()
    // Collection pauses while the lifecycle is below STARTED, so the effects keyed on these values
    // see no changes in the background.
    val authState by authViewModel.authState.collectAsStateWithLifecycle()
    val callState by callViewModel.state.collectAsStateWithLifecycle()

    // Route pending deep-link targets through the nav graph.
    LaunchedEffect(Unit) { deepLinkHandler.pendingChat.collectLatest { openPendingChat(navController, it) } }
    // Each flow gets its own collector, started once for the lifetime of this host. collectLatest
    // cancels an open still in progress when a newer target arrives.
    LaunchedEffect(Unit) { deepLinkHandler.pendingCall.collectLatest { openPendingCall(navController, it) } }
    LaunchedEffect(Unit) { deepLinkHandler.pendingIncomingCall.collectLatest { openPendingIncomingCall(navController, it) } }
    LaunchedEffect(Unit) { deepLinkHandler.pendingConferenceRoom.collectLatest { openPendingConferenceRoom(navController, it) } }
    LaunchedEffect(Unit) { deepLinkHandler.pendingConferenceInvites.collectLatest { openPendingConferenceInvites(navController, it) } }
    LaunchedEffect(Unit) { deepLinkHandler.pendingSettings.collectLatest { openPendingSettings(navController, it) } }
    LaunchedEffect(Unit) { deepLinkHandler.pendingContacts.collectLatest { openPendingContacts(navController, it) } }
    LaunchedEffect(Unit) { deepLinkHandler.pendingGroups.collectLatest { openPendingGroups(navController, it) } }

    // ── Navigate to incoming-call / active-call based on CallState ────────────
    // Navigates over whatever screen is currently showing.
    LaunchedEffect(callState) {
        when (val s = callState) {
            is CallState.Incoming -> {
                val target = MelletiaDestinations.incomingCall(s.callId)
                // Compares the route pattern, not the concrete id, so while any incoming-call
                // entry is on top, a new Incoming state with a different callId does not navigate
                // again.
                if (navController.currentBackStackEntry?.destination?.route != "incoming-call/{callId}") {
                    navController.navigate(target) { launchSingleTop = true }
                }
            }
            is CallState.Dialing, CallState.Connecting, is CallState.InCall -> {
                // Dialing and Connecting carry no call id here, so "pending" fills the required
                // callId argument until InCall supplies one.
                val callId = (s as? CallState.InCall)?.callId ?: "pending"
                val target = MelletiaDestinations.activeCall(callId)
                // Pattern comparison again: once an active-call entry is on top, moving from
                // Dialing to InCall does not navigate, and the entry keeps whatever id it was
                // opened with.
                if (navController.currentBackStackEntry?.destination?.route != "active-call/{callId}") {
                    navController.navigate(target) { launchSingleTop = true }
                }
            }
            else -> {}
        }
    }

    // ── Auth-state based top-level navigation ─────────────────────────────────
    LaunchedEffect(authState) {
        // Only these three states move the app. Any other state leaves the current screen in
        // place.
        when (authState) {
            is AuthState.Authenticated -> {
                if (navController.currentBackStackEntry?.destination?.route != "home") {
                    navController.navigate("home") {
                        // Removes landing and every auth screen above it, so back from home cannot
                        // return to login or register.
                        popUpTo("landing") { inclusive = true }
                        launchSingleTop = true
                    }
                }
            }
            is AuthState.RequiresPin -> {
                if (navController.currentBackStackEntry?.destination?.route != "pin-lock") {
                    navController.navigate("pin-lock") {
                        // Same clearing as home, so the PIN screen replaces the auth flow instead
                        // of stacking on it.
                        popUpTo("landing") { inclusive = true }
                        launchSingleTop = true
                    }
                }
            }
            is AuthState.Unauthenticated -> {
                if (navController.currentBackStackEntry?.destination?.route != "landing") {
                    navController.navigate("landing") {
                        popUpTo(0) { inclusive = true }
                        launchSingleTop = true
                    }
                }
            }
            else -> {}
        }
    }

    // The app always opens on landing. The auth effect above then replaces it once the auth state
    // settles.
    NavHost(navController = navController, startDestination = "landing") {

        // ── Auth flows ────────────────────────────────────────────────────────
        composable("landing") {
            LandingScreen(navController = navController)
        }
        composable("pin-lock") {
            PinLockScreen(authState = authState, authViewModel = authViewModel)
        }
        composable("login") {
            LoginScreen(navController = navController)
        }
        composable("register") {
            RegisterScreen(navController = navController)
        }
        composable("forgot-password") {
            ForgotPasswordScreen(navController = navController)
        }
        composable("reset-password") {
            ResetPasswordScreen(navController = navController)
        }
        composable(
            route = "two-factor/{tempToken}?email={email}",
            arguments = listOf(
                navArgument("tempToken") { type = NavType.StringType },
                navArgument("email") { type = NavType.StringType; defaultValue = "" },
            ),
        ) {
            TwoFactorScreen(navController = navController)
        }

        // ── Main app ──────────────────────────────────────────────────────────
        composable("home") {
            HomeScreen()
        }

        // ── Active call ───────────────────────────────────────────────────────
        composable(
            route = "active-call/{callId}",
            arguments = listOf(
                navArgument("callId") { type = NavType.StringType },
            ),
        ) {
            // Passes the host-level CallViewModel so this screen observes the same call state that
            // triggered the navigation, not a per-entry instance.
            ActiveCallScreen(navController = navController, callViewModel = callViewModel)
        }

        // ── Groups flow ───────────────────────────────────────────────────────
        composable("groups") {
            GroupsScreen(navController = navController)
        }
        composable("groups/new") {
            NewGroupScreen(navController = navController)
        }
        composable(
            route = "groups/{groupId}",
            arguments = listOf(navArgument("groupId") { type = NavType.StringType }),
        ) {
            GroupDetailScreen(navController = navController)
        }
        composable(
            route = "groups/{groupId}/members",
            arguments = listOf(navArgument("groupId") { type = NavType.StringType }),
        ) {
            GroupMembersScreen(navController = navController)
        }
        composable(
            route = "groups/{groupId}/invite",
            arguments = listOf(navArgument("groupId") { type = NavType.StringType }),
        ) {
            GroupInviteScreen(navController = navController)
        }
        composable(
            route = "join_group/{token}",
            arguments = listOf(navArgument("token") { type = NavType.StringType }),
        ) {
            JoinGroupScreen(navController = navController)
        }

        // ── Incoming call screen ──────────────────────────────────────────────
        composable(
            route = "incoming-call/{callId}",
            arguments = listOf(
                navArgument("callId") { type = NavType.StringType },
            ),
        ) {
            // Same shared CallViewModel as the active-call screen, so accepting or declining acts
            // on the state that opened this route.
            IncomingCallScreen(navController = navController, callViewModel = callViewModel)
        }

        // ── Conference ────────────────────────────────────────────────────────
        composable(
            route = "conference/{slug}",
            arguments = listOf(navArgument("slug") { type = NavType.StringType }),
        ) {
            ConferenceScreen(navController = navController)
        }
        composable(
            route = "conference_join/{token}",
            arguments = listOf(navArgument("token") { type = NavType.StringType }),
        ) {
            ConferenceJoinScreen(navController = navController)
        }

        // ── Contact requests / safety numbers / call detail / archive / chat ────
        composable("contact_requests") {
            ContactRequestsScreen(navController = navController)
        }
        composable(
            route = "safety_number/{peerUserId}/{peerLabel}",
            arguments = listOf(
                navArgument("peerUserId") { type = NavType.StringType },
                navArgument("peerLabel") { type = NavType.StringType },
            ),
        ) {
            SafetyNumberScreen(navController = navController)
        }
        composable(
            route = "call_detail/{callId}",
            arguments = listOf(navArgument("callId") { type = NavType.StringType }),
        ) {
            CallDetailScreen(navController = navController)
        }
        composable("archived_conversations") {
            ArchivedConversationsScreen(navController = navController)
        }
        composable(
            route = "chat/{conversationId}",
            arguments = listOf(
                navArgument("conversationId") { type = NavType.StringType },
            ),
        ) {
            ChatScreen(navController = navController)
        }

    }
}
