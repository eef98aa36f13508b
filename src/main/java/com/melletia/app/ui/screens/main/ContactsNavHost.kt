/*
 * Runs the contacts section on its own nav controller, starting at the list route and pushing
 * detail, discovery or QR routes on top. Each pushed screen pops back on its back action.
 * Conversation, requests and safety-number events go out through the caller's lambdas. Calls
 * started from the detail screen go to the activity-scoped CallViewModel instead.
 */
package com.melletia.app.ui.screens.main

import androidx.compose.ui.platform.LocalContext
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.melletia.app.call.CallViewModel
import com.melletia.app.ui.screens.contacts.ContactDetailScreen
import com.melletia.app.ui.screens.contacts.ContactDiscoveryScreen
import com.melletia.app.ui.screens.contacts.ContactsListScreen
import com.melletia.app.ui.screens.contacts.QrCodeScreen

/**
 * Contacts flow with its own back stack: list, detail, phonebook discovery and QR. Opening a conversation is left to
 * the caller; by default it does nothing.
 */
@Composable
fun ContactsNavHost(
    modifier: Modifier = Modifier,
    onOpenConversation: (conversationId: String, contactName: String) -> Unit = { _, _ -> },
    onOpenRequests: () -> Unit = {},
    onOpenSafetyNumber: (peerUserId: String, peerLabel: String) -> Unit = { _, _ -> },
) {
    // Remembered with this composable, so the back stack persists across recompositions and
    // belongs to this host, not the app-level navigation.
    val nav = rememberNavController()
    NavHost(nav, startDestination = "list", modifier = modifier) {
        composable("list") {
            // The id chosen in the list becomes the path segment that the detail route reads back
            // as contactId; for example, id 42 navigates to detail/42.
            ContactsListScreen(
                onOpenContact = { id -> nav.navigate("detail/$id") },
                onOpenQr = { nav.navigate("qr") },
                onOpenRequests = onOpenRequests,
                onOpenDiscovery = { nav.navigate("discovery") },
            )
        }
        // If the argument is absent, orEmpty turns it into an empty string rather than null, so
        // ContactDetailScreen always receives a non-null contactId.
        composable(
            "detail/{contactId}",
            arguments = listOf(navArgument("contactId") { type = NavType.StringType })
        ) { entry ->
            val contactId = entry.arguments?.getString("contactId").orEmpty()
            // The activity's CallViewModel, the one MelletiaNavHost watches to open the call screens.
            val callVm = hiltViewModel<CallViewModel>(LocalContext.current as ComponentActivity)
            // The detail screen both starts calls through callVm and observes callVm.state, so the
            // state it shows comes from the same instance the activity uses.
            ContactDetailScreen(
                contactId = contactId,
                onBack = { nav.popBackStack() },
                onOpenConversation = { convId, label -> onOpenConversation(convId, label) },
                onOpenSafetyNumber = onOpenSafetyNumber,
                onStartCall = { cid, isVideo -> callVm.startCall(cid, isVideo) },
                callStateFlow = callVm.state
            )
        }
        // Discovery only needs a way back; it has no forward navigation out of this host.
        composable("discovery") {
            ContactDiscoveryScreen(onBack = { nav.popBackStack() })
        }
        // The QR screen likewise only pops back to the list.
        composable("qr") {
            QrCodeScreen(onBack = { nav.popBackStack() })
        }
    }
}
