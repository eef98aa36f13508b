package com.melletia.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry

import com.melletia.app.domain.model.AuthState
import com.melletia.app.ui.screens.auth.PinLockScreen
import com.melletia.app.ui.viewmodel.AuthViewModel

internal class PinLockDestination(private val authState: State<AuthState>, private val authViewModel: AuthViewModel) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, it: NavBackStackEntry) {
        // Both unlock callbacks read the auth state when tapped, not at composition, so they act
        // on the current user and token.
        PinLockScreen(
            onUnlocked = {
                val s = authState.value
                if (s is AuthState.RequiresPin) {
                    // If the state is no longer RequiresPin, the tap does nothing.
                    authViewModel.unlockWithPin(s.user, s.token)
                }
            },
            onDecoyMode = {
                val s = authState.value
                if (s is AuthState.RequiresPin) {
                    authViewModel.unlockWithPin(s.user, s.token)
                }
            },
            onPanicWiped = {
                authViewModel.logout()
            }
        )
    }
}
