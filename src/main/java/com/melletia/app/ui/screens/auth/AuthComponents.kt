package com.melletia.app.ui.screens.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.melletia.app.R
import com.melletia.app.auth.BiometricAuthHelper
import com.melletia.app.auth.BiometricResult
import com.melletia.app.ui.viewmodel.AuthViewModel

/** The round Melletia logo the auth screens show as their top-bar title. */
@Composable
internal fun AuthTopBarTitle(colors: ColorScheme) {
    Box(
        modifier = Modifier.size(56.dp).clip(CircleShape).background(colors.surfaceVariant),
        contentAlignment = Alignment.Center,
    ) {
        Image(painter = painterResource(R.drawable.melletia_logo), contentDescription = null)
    }
}

@Composable
internal fun AuthTopBarNavigationIcon(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.Filled.ArrowBack, "Voltar")
    }
}

/**
 * Shows the fingerprint prompt and, once it succeeds, signs in as [email] through the server's
 * biometric challenge. A rejected finger or a prompt error goes to [onError] with its message.
 */
internal suspend fun biometricSignIn(
    activity: FragmentActivity,
    viewModel: AuthViewModel,
    email: String,
    loading: Boolean,
    onError: (String) -> Unit,
) {
    when (val result = BiometricAuthHelper.authenticate(activity, title = "Entrar no Melletia", subtitle = email)) {
        BiometricResult.Success -> viewModel.loginWithBiometric(email)
        BiometricResult.Failed -> onError("Biometria não reconhecida")
        is BiometricResult.Error -> onError(result.message)
    }
}
