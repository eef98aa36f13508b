/*
 * Builds the app's navigation graph and drives it from three inputs: the auth state, the call
 * state and the deep-link targets queued in DeepLinkHandler. Auth changes move the user between
 * landing, the PIN screen and home; call changes push the incoming- or active-call screen over
 * whatever is showing and start or stop the call service. Each deep-link collector first suspends
 * until home is on the back stack, opens its target, then tells the handler it was consumed.
 * Settings and contacts links reuse home's saved state handle, which HomeScreen also reads as its
 * tab state.
 */
package com.melletia.app.ui.navigation

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.navigation.NavType

import com.melletia.app.auth.DeepLinkHandler
import com.melletia.app.call.CallService
import com.melletia.app.call.CallState
import com.melletia.app.call.CallViewModel
import com.melletia.app.domain.model.AuthState
import com.melletia.app.ui.screens.auth.InviteAcceptScreen
import com.melletia.app.ui.screens.main.HOME_TAB
import com.melletia.app.ui.screens.main.HomeScreen
import com.melletia.app.ui.screens.main.MainTab
import com.melletia.app.ui.screens.onboarding.OnboardingScreen
import com.melletia.app.ui.viewmodel.AuthViewModel

import dagger.hilt.android.EntryPointAccessors

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first

@Composable
fun MelletiaNavHost(
    authViewModel: AuthViewModel = hiltViewModel(),
    callViewModel: CallViewModel = hiltViewModel(),
    deepLinkHandler: DeepLinkHandler = run {
        hiltViewModel<AuthViewModel>()
        // The handler comes from the application-level Hilt component, and remember keeps the one
        // looked up on first composition instead of repeating the lookup on every recomposition.
        val context = LocalContext.current
        remember {
            EntryPointAccessors.fromApplication(
                context.applicationContext,
                DeepLinkHandlerEntryPoint::class.java,
            ).deepLinkHandler()
        }
    },
) {
    // Owns the back stack shared by every effect and route below; it is remembered so
    // recompositions keep the same stack.
    val navController = rememberNavController()
    // Both states are collected with lifecycle awareness, so collection pauses while the host is
    // below STARTED and the effects below react only to values seen while visible.
    val authState by authViewModel.authState.collectAsStateWithLifecycle()
    val callState by callViewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Route pending deep-link targets through the nav graph, once home is on the back stack (a link
    // that started the app waits for the session), then forget them so no later host reopens them.
    LaunchedEffect(Unit) { deepLinkHandler.pendingChat.collectLatest { navController.awaitHome(); openPendingChat(navController, it); deepLinkHandler.consumed(it) } }
    // With collectLatest a newer value cancels a collector still waiting in awaitHome, so only the
    // latest target of each kind is opened and consumed.
    LaunchedEffect(Unit) { deepLinkHandler.pendingCall.collectLatest { navController.awaitHome(); openPendingCall(navController, it); deepLinkHandler.consumed(it) } }
    LaunchedEffect(Unit) { deepLinkHandler.pendingIncomingCall.collectLatest { navController.awaitHome(); openPendingIncomingCall(navController, it); deepLinkHandler.consumed(it) } }
    LaunchedEffect(Unit) { deepLinkHandler.pendingConferenceRoom.collectLatest { navController.awaitHome(); openPendingConferenceRoom(navController, it); deepLinkHandler.consumed(it) } }
    LaunchedEffect(Unit) { deepLinkHandler.pendingConferenceInvites.collectLatest { navController.awaitHome(); openPendingConferenceInvites(navController, it); deepLinkHandler.consumed(it) } }
    LaunchedEffect(Unit) { deepLinkHandler.pendingSettings.collectLatest { navController.awaitHome(); openPendingSettings(navController, it); deepLinkHandler.consumed(it) } }
    LaunchedEffect(Unit) { deepLinkHandler.pendingContacts.collectLatest { navController.awaitHome(); openPendingContacts(navController, it); deepLinkHandler.consumed(it) } }
    LaunchedEffect(Unit) { deepLinkHandler.pendingGroups.collectLatest { navController.awaitHome(); openPendingGroups(navController, it); deepLinkHandler.consumed(it) } }
    // Group invites have no helper of their own and navigate straight to the route built by
    // MelletiaDestinations.joinGroup.
    LaunchedEffect(Unit) { deepLinkHandler.pendingJoinGroup.collectLatest { navController.awaitHome(); navController.navigate(MelletiaDestinations.joinGroup(it)); deepLinkHandler.consumed(it) } }
    // An invite link opened while signed out is a sign-up invite; signed in, the same token is the
    // contact invite that DeepLinkHandler also hands to InviteLinkDispatcher.
    LaunchedEffect(Unit) {
        deepLinkHandler.pendingInvites.collectLatest {
            // Suspends past Loading so the decision uses a settled state; when signed in this
            // branch neither navigates nor calls consumed, leaving the token to the contact-invite
            // path.
            if (authViewModel.authState.first { s -> s !is AuthState.Loading } !is AuthState.Authenticated) {
                // Encoding keeps a token that contains slashes or other reserved characters inside
                // the single {token} segment of the invite route.
                navController.navigate("invite/${Uri.encode(it)}") { launchSingleTop = true }
                deepLinkHandler.consumed(it)
            }
        }
    }

    // ── Navigate to incoming-call / active-call based on CallState ────────────
    // Navigates over whatever screen is currently showing.
    LaunchedEffect(callState) {
        // Runs again on every new call state; Ended, handled below, stops the foreground service,
        // and states not listed do nothing.
        when (val s = callState) {
            is CallState.Incoming -> {
                val target = MelletiaDestinations.incomingCall(s.callId)
                // The check compares the route pattern, not the call id, so an Incoming state that
                // arrives while an incoming-call screen is on top keeps that entry instead of
                // stacking another.
                if (navController.currentBackStackEntry?.destination?.route != "incoming-call/{callId}") {
                    navController.navigate(target) { launchSingleTop = true }
                }
            }
            is CallState.Dialing, CallState.Connecting, is CallState.InCall -> {
                // The call's foreground service, which also prepares WebRTC before the first offer.
                if (s == CallState.Connecting) CallService.start(context)
                // Dialing and Connecting carry no id yet, so they open active-call with the id
                // "pending"; InCall with callId "abc" passes "abc".
                val callId = (s as? CallState.InCall)?.callId ?: "pending"
                val target = MelletiaDestinations.activeCall(callId)
                // Because this compares the pattern too, moving from Dialing to InCall while
                // active-call is already on top does not navigate again, so the entry opened with
                // "pending" stays.
                if (navController.currentBackStackEntry?.destination?.route != "active-call/{callId}") {
                    navController.navigate(target) { launchSingleTop = true }
                }
            }
            is CallState.Ended -> CallService.stop(context)
            else -> {}
        }
    }

    // ── Auth-state based top-level navigation ─────────────────────────────────
    LaunchedEffect(authState) {
        // Runs again on every auth state; Loading and other states fall through to the empty
        // branch and leave navigation as it is.
        when (authState) {
            is AuthState.Authenticated -> {
                // A login that carries a warning (a spent 2FA backup code) stays on its screen,
                // which shows the warning and then leaves for home itself.
                // A new account goes on from register through onboarding.
                if (navController.currentBackStackEntry?.destination?.route !in setOf("home", "register", "onboarding") &&
                    (authState as AuthState.Authenticated).warning.isNullOrBlank()) {
                    // Reached only when the top route is none of home, register or onboarding and
                    // the state carries no warning, for example after a plain login from the login
                    // screen.
                    navController.navigate("home") {
                        // Clears the whole back stack (landing, the auth screens or the PIN screen),
                        // so back from home cannot return to login, register or the PIN screen.
                        popUpTo(0) { inclusive = true }
                        // Together with the route check above, this keeps repeated Authenticated
                        // emissions from stacking further home entries.
                        launchSingleTop = true
                    }
                }
            }
            is AuthState.RequiresPin -> {
                // Guards against re-navigating when the PIN screen is already on top, since each
                // new RequiresPin value restarts this effect.
                if (navController.currentBackStackEntry?.destination?.route != "pin-lock") {
                    navController.navigate("pin-lock") {
                        // Removing landing, and whatever sits above it, means back from the PIN
                        // screen cannot reach the signed-out flow.
                        popUpTo("landing") { inclusive = true }
                        launchSingleTop = true
                    }
                }
            }
            is AuthState.Unauthenticated -> {
                // Screens opened from landing (login, register, an invite) are already signed out.
                if (runCatching { navController.getBackStackEntry("landing") }.isFailure) {
                    // getBackStackEntry throws when the route is absent, and runCatching turns
                    // that into a failure, so this runs only when landing is nowhere on the stack,
                    // for example after signing out from home.
                    navController.navigate("landing") {
                        popUpTo(0) { inclusive = true }
                        launchSingleTop = true
                    }
                }
            }
            else -> {}
        }
    }

    // The graph always starts on landing; the auth effect above then moves to home or the PIN
    // screen once the state settles.
    NavHost(navController = navController, startDestination = "landing") {

        // ── Auth flows ────────────────────────────────────────────────────────
        composable("landing") {
            LandingRoute(navController)(this, it)
        }
        composable("pin-lock") {
            // rememberUpdatedState hands the PIN screen a State that always reads the latest auth
            // value, even from callbacks created earlier.
            PinLockDestination(rememberUpdatedState(authState), authViewModel)(this, it)
        }
        composable("login") {
            LoginRoute(navController)(it)
        }
        composable("register") {
            RegisterDestination(navController)(this, it)
        }
        composable("forgot-password") {
            ForgotPasswordDestination(navController)(this, it)
        }
        composable("reset-password") {
            ResetPasswordDestination(navController)(this, it)
        }
        composable(
            route = "invite/{token}",
            arguments = listOf(navArgument("token") { type = NavType.StringType }),
        ) {
            // A missing token argument becomes an empty string, and accepting ignores both
            // callback values and just opens register.
            InviteAcceptScreen(
                token = it.arguments?.getString("token").orEmpty(),
                onAcceptInvite = { _, _ -> navController.navigate("register") },
                onBack = { navController.popBackStack() },
            )
        }
        // The email query argument is optional and defaults to an empty string when the link or
        // caller omits it.
        composable(
            route = "two-factor/{tempToken}?email={email}",
            arguments = listOf(
                navArgument("tempToken") { type = NavType.StringType },
                navArgument("email") { type = NavType.StringType; defaultValue = "" },
            ),
        ) {
            TwoFactorVerifyDestination(navController)(this, it)
        }

        // ── Main app ──────────────────────────────────────────────────────────
        composable("home") {
            // The home entry's saved state handle doubles as the tab state, which is what the
            // settings and contacts deep-link helpers write HOME_TAB into.
            HomeScreen(
                tabState = it.savedStateHandle,
                onOpenArchived = { navController.navigate(MelletiaDestinations.ARCHIVED_CONVERSATIONS) },
                onOpenContactRequests = { navController.navigate(MelletiaDestinations.CONTACT_REQUESTS) },
                onOpenSafetyNumber = { peerUserId, peerLabel ->
                    navController.navigate(MelletiaDestinations.safetyNumber(peerUserId, peerLabel))
                },
                onOpenCallDetail = { callId -> navController.navigate(MelletiaDestinations.callDetail(callId)) },
            )
        }

        // ── Active call ───────────────────────────────────────────────────────
        composable(
            route = "active-call/{callId}",
            arguments = listOf(
                navArgument("callId") { type = NavType.StringType },
            ),
        ) {
            // The host's CallViewModel is passed in, so this screen and the call-state effect
            // above observe the same call.
            ActiveCallRoute(navController, callViewModel)(this, it)
        }

        // ── Groups flow ───────────────────────────────────────────────────────
        composable("groups") {
            GroupsListRoute(navController)(this, it)
        }
        composable("groups/new") {
            CreateGroupRoute(navController)(this, it)
        }
        composable(
            route = "groups/{groupId}",
            arguments = listOf(navArgument("groupId") { type = NavType.StringType }),
        ) {
            GroupDetailRoute(navController)(this, it)
        }
        composable(
            route = "groups/{groupId}/members",
            arguments = listOf(navArgument("groupId") { type = NavType.StringType }),
        ) {
            GroupMembersDestination(navController)(this, it)
        }
        composable(
            route = "groups/{groupId}/invite",
            arguments = listOf(navArgument("groupId") { type = NavType.StringType }),
        ) {
            GroupInviteDestination(navController)(this, it)
        }
        composable(
            route = "join_group/{token}",
            arguments = listOf(navArgument("token") { type = NavType.StringType }),
        ) {
            JoinGroupDestination(navController)(this, it)
        }

        // ── Incoming call screen ──────────────────────────────────────────────
        composable(
            route = "incoming-call/{callId}",
            arguments = listOf(
                navArgument("callId") { type = NavType.StringType },
            ),
        ) {
            // Shares the host's CallViewModel as well, so accepting or declining here updates the
            // same state that drove the navigation.
            IncomingCallDestination(navController, callViewModel)(this, it)
        }

        // ── Conference ────────────────────────────────────────────────────────
        composable(
            route = "conference/{slug}",
            arguments = listOf(navArgument("slug") { type = NavType.StringType }),
        ) {
            ConferenceRoomRoute(navController)(it)
        }
        composable(
            route = "conference_join/{token}",
            arguments = listOf(navArgument("token") { type = NavType.StringType }),
        ) {
            ConferenceJoinRoute(navController)(it)
        }

        // ── Contact requests / safety numbers / call detail / archive / chat ────
        composable("contact_requests") {
            ContactRequestsRoute(navController)(it)
        }
        composable(
            route = "safety_number/{peerUserId}/{peerLabel}",
            arguments = listOf(
                navArgument("peerUserId") { type = NavType.StringType },
                navArgument("peerLabel") { type = NavType.StringType },
            ),
        ) {
            SafetyNumberRoute(navController)(it)
        }
        composable(
            route = "call_detail/{callId}",
            arguments = listOf(navArgument("callId") { type = NavType.StringType }),
        ) {
            CallDetailDestination(navController)(this, it)
        }
        composable("archived_conversations") {
            ArchivedConversationsDestination(navController)(this, it)
        }
        composable(
            route = "chat/{conversationId}",
            arguments = listOf(
                navArgument("conversationId") { type = NavType.StringType },
            ),
        ) {
            ChatDestination(navController)(this, it)
        }
        composable("onboarding") {
            // Finishing onboarding is the way out of it, since the auth effect skips navigation
            // while onboarding is on top; it replaces onboarding with home.
            OnboardingScreen(onFinished = {
                navController.navigate("home") { popUpTo("onboarding") { inclusive = true } }
            })
        }

    }
}

/**
 * Checks each back-stack entry the flow emits and resumes once home can be found anywhere on the
 * stack, not only on top.
 */
private suspend fun NavHostController.awaitHome() =
    currentBackStackEntryFlow.first { runCatching { getBackStackEntry("home") }.isSuccess }

// Deep-link targets: each opens its route on the top-level graph. Settings and contacts are tabs of
// home, so they open home and select the tab through its back-stack entry.
private suspend fun openPendingChat(navController: NavHostController, conversationId: String) =
    ChatNavigation(navController)(conversationId)

/**
 * The open helpers are thin suspend wrappers that give each pending flow a matching call shape for
 * its collector.
 */
private suspend fun openPendingCall(navController: NavHostController, callId: String) =
    ActiveCallNavigation(navController)(callId)

private suspend fun openPendingIncomingCall(navController: NavHostController, callId: String) =
    IncomingCallNavigation(navController)(callId)

private suspend fun openPendingConferenceRoom(navController: NavHostController, slug: String) =
    ConferenceRoomNavigation(navController)(slug)

private suspend fun openPendingConferenceInvites(navController: NavHostController, token: String) =
    ConferenceJoinNavigation(navController)(token)

/**
 * The Unit value only signals that the link arrived; home must be opened first, because
 * getBackStackEntry below throws when home is absent.
 */
private suspend fun openPendingSettings(navController: NavHostController, unit: Unit) {
    HomeNavigation(navController)()
    navController.getBackStackEntry("home").savedStateHandle[HOME_TAB] = MainTab.Settings.name
}

/**
 * Same order as the settings helper: home is ensured first, then the Contacts tab name is stored
 * for HomeScreen to read.
 */
private suspend fun openPendingContacts(navController: NavHostController, unit: Unit) {
    HomeNavigationSecond(navController)()
    navController.getBackStackEntry("home").savedStateHandle[HOME_TAB] = MainTab.Contacts.name
}

/**
 * Not suspending, unlike the other helpers, and it delegates entirely to navigateToGroups.
 */
private fun openPendingGroups(navController: NavHostController, unit: Unit) = navigateToGroups(navController)
