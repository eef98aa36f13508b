/*
 * Shows the PIN lock screen and maps its outcomes onto auth actions: normal and decoy unlocks both
 * pass the user and token from the RequiresPin state to unlockWithPin, while the panic PIN
 * launches the wipe service taken from the application's Hilt graph.
 */
package com.melletia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.melletia.app.AppEntryPoints
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.launch
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry

import com.melletia.app.domain.model.AuthState
import com.melletia.app.ui.screens.auth.PinLockScreen
import com.melletia.app.ui.viewmodel.AuthViewModel

internal class PinLockDestination(private val authState: State<AuthState>, private val authViewModel: AuthViewModel) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val context = LocalContext.current
        val scope = rememberCoroutineScope()
        // Without remember, the entry-point lookup would run again on every recomposition.
        val wipe = remember {
            EntryPointAccessors.fromApplication(context.applicationContext, AppEntryPoints.ParanoidWipeEntryPoint::class.java).paranoidWipe()
        }
        PinLockScreen(
            onUnlocked = {
                val s = authState.value
                if (s is AuthState.RequiresPin) {
                    // authState is read when the callback fires; if it has left RequiresPin,
                    // nothing is unlocked.
                    authViewModel.unlockWithPin(s.user, s.token)
                }
            },
            onDecoyMode = {
                val s = authState.value
                if (s is AuthState.RequiresPin) {
                    // Decoy mode unlocks with the same user and token as the normal path.
                    authViewModel.unlockWithPin(s.user, s.token)
                }
            },
            // The panic PIN destroys the local copy (database, Signal keys, stored session) and
            // logs out; ParanoidWipe does both.
            onPanicWiped = {
                scope.launch { wipe.wipeEverything() }
            }
        )
    }
}
