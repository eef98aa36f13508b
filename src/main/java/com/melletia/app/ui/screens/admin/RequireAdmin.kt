package com.melletia.app.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.melletia.app.domain.model.AuthState
import com.melletia.app.ui.viewmodel.AuthViewModel

/**
 * Composable que protege conteúdo exclusivo a admins.
 *
 * Antes de mostrar o conteúdo, verifica se o utilizador autenticado
 * é administrador. Se o estado ainda está a carregar, mostra um indicador.
 * Se não tem permissão, mostra uma mensagem de "Acesso negado".
 */
@Composable
fun RequireAdmin(
    modifier: Modifier = Modifier,
    authViewModel: AuthViewModel = hiltViewModel(),
    onBack: (() -> Unit)? = null,
    content: @Composable () -> Unit
) {
    // Collecting the flow makes every new auth state recompose this gate, so the content is
    // removed as soon as the user is no longer an authenticated admin.
    val authState by authViewModel.authState.collectAsState()

    when (val state = authState) {
        is AuthState.Authenticated -> {
            // Only an authenticated user for whom isAdmin is true reaches the content; other
            // authenticated users see the denial.
            if (state.user.isAdmin) {
                content()
            } else {
                AccessDenied(modifier = modifier, onBack = onBack)
            }
        }
        is AuthState.Loading -> {
            // Loading shows a spinner instead of the denial, so the verdict waits until the state
            // settles.
            Box(
                modifier = modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        }
        else -> {
            // Qualquer outro estado também é tratado como acesso negado.
            AccessDenied(modifier = modifier, onBack = onBack)
        }
    }
}

@Composable
private fun AccessDenied(
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)?
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Acesso negado",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.error
        )
        // The caller's modifier is applied only to the outer column, not to the inner texts.
        Text(
            text = "Esta área é exclusiva a administradores.",
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(top = 8.dp)
        )

        // Without an onBack callback no button is drawn, and this screen offers no way out.
        if (onBack != null) {
            Button(onClick = onBack, modifier = Modifier.padding(top = 16.dp)) {
                Text("Voltar")
            }
        }
    }
}
