/*
 * Shows a screen that asks the view model to create an invite link for one group, then lets the
 * user copy, share or regenerate it. GroupInviteScreen collects the view model's createState and
 * shows a different pane for the Idle, Generating, Error and Ready values. Every button that
 * starts creation calls generateInviteLink with the same groupId. In the Ready case the link's url
 * and expiresAt go to ReadyLinkPane, which shows the url and formats the expiry through
 * formatExpiry. The copy and share actions hand the url to Android's clipboard service and to a
 * send-intent chooser.
 */
package com.melletia.app.ui.screens.groups

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melletia.app.ui.viewmodel.CreateInviteLinkState
import com.melletia.app.ui.viewmodel.GroupInviteViewModel
import java.time.Duration
import java.time.Instant

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GroupInviteScreen(
    groupId: String,
    onBack: () -> Unit,
    viewModel: GroupInviteViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED. A value
    // emitted while the screen is in the background is picked up on return, and each new value
    // recomposes the when below.
    val createState by viewModel.createState.collectAsStateWithLifecycle()
    // The clipboard and share helpers need this context. It is also a remember key in the Ready
    // branch, so those callbacks are rebuilt if the context changes.
    val context = LocalContext.current

    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Voltar",
                        )
                    }
                },
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(
                text = "Partilha este link para que outras pessoas entrem no grupo.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            // Binding createState to a local lets Kotlin smart-cast it inside the Error and Ready
            // branches to read message and link. A delegated property like createState cannot be
            // smart-cast directly.
            when (val state = createState) {
                CreateInviteLinkState.Idle -> {
                    Spacer(modifier = Modifier.height(24.dp))
                    // The lambda is remembered with viewModel and groupId as keys. The Button
                    // therefore gets the same instance on every recomposition, and a new one only
                    // when either key changes.
                    val onGenerate = remember(viewModel, groupId) { { viewModel.generateInviteLink(groupId) } }
                    Button(
                        onClick = onGenerate,
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("group_invite_generate_button"),
                    ) {
                        Text("Gerar link de convite")
                    }
                }

                CreateInviteLinkState.Generating -> {
                    Spacer(modifier = Modifier.height(24.dp))
                    CircularProgressIndicator()
                    Text("A gerar link...", style = MaterialTheme.typography.bodySmall)
                }

                is CreateInviteLinkState.Error -> {
                    // The message is shown exactly as the Error state carries it. The retry button
                    // below calls the same generation path as the Idle button.
                    Text(
                        text = state.message,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // This remember sits inside its own branch, so its slot is separate from the
                    // ones in Idle and Ready. Moving into this state builds a fresh lambda.
                    val onRegenerate = remember(viewModel, groupId) { { viewModel.generateInviteLink(groupId) } }
                    OutlinedButton(
                        onClick = onRegenerate,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text("Tentar novamente")
                    }
                }

                is CreateInviteLinkState.Ready -> {
                    // State is a key here so that a regenerated Ready value with a new url
                    // produces new copy and share lambdas. Without it, they would keep capturing
                    // the old url.
                    val onCopy = remember(context, state) { { copyToClipboard(context, state.link.url) } }
                    val onShare = remember(context, state) { { shareLink(context, state.link.url) } }
                    val onRegenerate = remember(viewModel, groupId) { { viewModel.generateInviteLink(groupId) } }
                    ReadyLinkPane(
                        url = state.link.url,
                        expiresAt = state.link.expiresAt,
                        onCopy = onCopy,
                        onShare = onShare,
                        onRegenerate = onRegenerate,
                    )
                }
            }
        }
    }
}

/**
 * Lays out the ready link from top to bottom: a square box with the url, then a card with the url
 * and an optional expiry line, then the copy, share and regenerate buttons. The pane holds no
 * state of its own, and every action arrives as a callback.
 */
@Composable
private fun ReadyLinkPane(
    url: String,
    expiresAt: String?,
    onCopy: () -> Unit,
    onShare: () -> Unit,
    onRegenerate: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Box(
            modifier = Modifier.testTag("group_invite_qr"),
            contentAlignment = Alignment.TopStart,
        ) {
            InviteQrPlaceholder(payload = url)
        }

        ElevatedCard(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("group_invite_link_card"),
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(
                    text = "Link de convite",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = url,
                    style = MaterialTheme.typography.bodyMedium,
                    fontFamily = FontFamily.Monospace,
                    modifier = Modifier.testTag("group_invite_link_text"),
                )
                // isNullOrBlank skips the expiry line for null, empty or whitespace-only values,
                // so formatExpiry only ever receives non-blank text.
                if (!expiresAt.isNullOrBlank()) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = "Expira em ${formatExpiry(expiresAt)}",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }

        Button(
            onClick = onCopy,
            modifier = Modifier
                .fillMaxWidth()
                .testTag("group_invite_copy_button"),
        ) {
            Text("Copiar link")
        }
        OutlinedButton(
            onClick = onShare,
            modifier = Modifier
                .fillMaxWidth()
                .testTag("group_invite_share_button"),
        ) {
            Text("Partilhar")
        }
        OutlinedButton(
            onClick = onRegenerate,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Gerar novo link")
        }
    }
}

/**
 * Draws the payload in black on a white square 70% as wide as the available width, with
 * aspectRatio(1f) making the height match. Clipping comes before background so the white fill
 * follows the rounded corners, and the final padding keeps the text inside the border.
 */
@Composable
private fun InviteQrPlaceholder(payload: String) {
    // Visual stand-in for the QR code: shows the payload as text.
    Box(
        modifier = Modifier
            .fillMaxWidth(0.7f)
            .aspectRatio(1f)
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .border(2.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(12.dp))
            .padding(16.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = payload,
            style = MaterialTheme.typography.bodySmall,
            fontFamily = FontFamily.Monospace,
            color = Color.Black,
        )
    }
}

/**
 * Turns an ISO-8601 instant into a coarse countdown in the largest whole unit that is at least
 * one. Each to* call truncates, so 30 hours ahead gives toDays() 1 and "1 dia(s)". 90 minutes
 * ahead gives toDays() 0 and toHours() 1, so "1 hora(s)". 45 seconds ahead falls through to "menos
 * de 1 minuto".
 */
private fun formatExpiry(isoExpiresAt: String): String {
    return try {
        val expiry = Instant.parse(isoExpiresAt)
        val now = Instant.now()
        // The duration runs from now to the expiry, so it turns negative once the expiry has
        // passed. A difference of exactly zero is not negative and reads as under a minute.
        val difference = Duration.between(now, expiry)
        when {
            difference.isNegative -> "expirado"
            difference.toDays() >= 1 -> "${difference.toDays()} dia(s)"
            difference.toHours() >= 1 -> "${difference.toHours()} hora(s)"
            difference.toMinutes() >= 1 -> "${difference.toMinutes()} minuto(s)"
            else -> "menos de 1 minuto"
        }
    } catch (err: Exception) {
        // Instant.parse throws on text that is not an ISO instant, such as a date with no time or
        // zone. In that case the raw string is shown as it came in.
        isoExpiresAt
    }
}

private fun copyToClipboard(context: Context, text: String) {
    // With as?, the result is null rather than an exception if the service is not a
    // ClipboardManager, and the ?. call below then does nothing.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    // The url goes onto the primary clip as plain text under a fixed label. The toast that follows
    // confirms the copy to the user.
    clipboard?.setPrimaryClip(ClipData.newPlainText("Melletia invite", text))
    Toast.makeText(context, "Link copiado", Toast.LENGTH_SHORT).show()
}

private fun shareLink(context: Context, url: String) {
    // The url travels as EXTRA_TEXT on an ACTION_SEND intent typed text/plain, so any app that
    // accepts plain text can receive it.
    val sendIntent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, url)
    }
    // Wrapping the intent in a chooser makes the user pick the target app on every share, instead
    // of going straight to a remembered default.
    context.startActivity(Intent.createChooser(sendIntent, "Partilhar convite"))
}
