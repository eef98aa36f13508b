/*
 * Renders the profile screen from ProfileViewModel's state flow: an avatar with an image-picker
 * upload, editable name and email fields, a biometric switch, and lists of sessions and devices
 * that can be revoked. Name and email are local copies seeded from the loaded profile and only
 * reach the view model when the save button passes them to save. Upload, the biometric toggle and
 * both revoke actions call the view model directly. The screen then redraws from the state it
 * emits next, including the message and error lines at the bottom.
 */
package com.melletia.app.ui.screens.profile

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.melletia.app.profile.ProfileViewModel
import com.melletia.app.ui.components.MelletiaAvatar

@Composable
fun ProfileScreen(modifier: Modifier = Modifier, viewModel: ProfileViewModel = hiltViewModel()) {
    // collectAsState recomposes the screen on every new state emission, so each field read from
    // state below reflects the latest value.
    val state by viewModel.state.collectAsState()
    // The field text lives here, not in the view model state. remember (not rememberSaveable)
    // means unsaved edits are lost if the composition is recreated, after which the effect below
    // reseeds them from the profile.
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }

    // The picker returns null when the user cancels, so only an actual selection starts an upload.
    val avatarLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri -> if (uri != null) viewModel.uploadAvatar(uri) }

    // Keyed on the profile id, so the fields are seeded when a profile first loads or its id
    // changes. Later emissions of the same profile do not overwrite what the user has typed. While
    // profile is null, nothing is written and the fields keep their text.
    LaunchedEffect(state.profile?.id) {
        state.profile?.let {
            // A null displayName or email becomes an empty field rather than the text "null".
            name = it.displayName.orEmpty()
            email = it.email.orEmpty()
        }
    }

    Column(
        modifier
            .testTag("profile_screen")
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Perfil", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        // Avatar + upload
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Tapping the avatar opens the same images-only picker as the button beside it. Both
            // are disabled while uploadingAvatar is true, so the UI cannot start a second upload
            // mid-upload.
            Box(
                Modifier
                    .size(80.dp)
                    .clip(CircleShape)
                    .clickable(enabled = !state.uploadingAvatar) {
                        avatarLauncher.launch(
                            PickVisualMediaRequest(
                                ActivityResultContracts.PickVisualMedia.ImageOnly
                            )
                        )
                    },
                contentAlignment = Alignment.Center
            ) {
                // A null or blank url falls back to the initial below instead of loading an image.
                val url = state.profile?.avatarUrl
                if (!url.isNullOrBlank()) {
                    AsyncImage(
                        model = url,
                        contentDescription = "Avatar",
                        modifier = Modifier
                            .size(80.dp)
                            .clip(CircleShape),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    // The initial is the first character of displayName, else of username, else
                    // "?". For example, "Ana" gives "A". An empty displayName gives "" rather than
                    // null, so it does not fall through to username.
                    MelletiaAvatar(
                        state.profile?.displayName?.take(1) ?: state.profile?.username?.take(1)
                        ?: "?", size = 80.dp
                    )
                }
                // Drawn after the image, so the spinner sits on top of it, centred by the Box's
                // contentAlignment.
                if (state.uploadingAvatar) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .size(32.dp)
                            .testTag("profile_avatar_uploading"),
                        color = MaterialTheme.colorScheme.primary
                    )
                }
            }
            // weight(1f) gives this column the row width left after the 80dp avatar and the 16dp
            // gap.
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                OutlinedButton(
                    onClick = {
                        avatarLauncher.launch(
                            PickVisualMediaRequest(
                                ActivityResultContracts.PickVisualMedia.ImageOnly
                            )
                        )
                    },
                    enabled = !state.uploadingAvatar,
                    modifier = Modifier.testTag("profile_change_avatar_button")
                ) { Text("Alterar avatar") }
                Spacer(Modifier.height(4.dp))
                Text(
                    "Imagem visível para os teus contactos.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
        // Typing only updates the local name; nothing is sent until save.
        OutlinedTextField(
            name,
            { name = it },
            Modifier
                .fillMaxWidth()
                .testTag("profile_name_field"),
            label = { Text("Nome") })
        OutlinedTextField(
            email,
            { email = it },
            Modifier
                .fillMaxWidth()
                .testTag("profile_email_field"),
            label = { Text("Email") })
        // Sends both current field values together, edited or not; no validation happens on this
        // screen.
        Button(
            { viewModel.save(name, email) },
            Modifier
                .fillMaxWidth()
                .testTag("profile_save_button")
        ) { Text("Guardar") }

        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The switch shows state.biometricEnabled and is not flipped locally, so it only moves
            // once the view model emits a changed value.
            Text("Login biométrico", Modifier.weight(1f)); Switch(
            state.biometricEnabled,
            { viewModel.toggleBiometric(it) })
        }

        // The header count is the list size, so it always matches the number of cards rendered
        // below.
        Text("Sessões activas (${state.sessions.size})", style = MaterialTheme.typography.titleMedium)
        state.sessions.forEach { s ->
            Card(Modifier.fillMaxWidth()) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(12.dp), verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(
                        Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // A missing device shows "Desconhecido", while a missing ip or
                        // lastActiveAt renders as an empty line.
                        Text(
                            s.device ?: "Desconhecido",
                            fontWeight = FontWeight.Bold
                        ); Text(s.ip ?: ""); Text(s.lastActiveAt ?: "")
                    }
                    // The session flagged current gets a label instead of a revoke button, so this
                    // list gives no way to revoke the session in use.
                    if (!s.current) OutlinedButton({ viewModel.revokeSession(s.id) }) { Text("Revogar") } else Text(
                        "Actual"
                    )
                }
            }
        }

        Text("Dispositivos (${state.devices.size})", style = MaterialTheme.typography.titleMedium)
        state.devices.forEach { d ->
            Card(Modifier.fillMaxWidth()) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(12.dp), verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(
                        Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The title falls back from name to platform to "Device".
                        Text(
                            d.name ?: d.platform ?: "Device",
                            fontWeight = FontWeight.Bold
                        ); Text(d.lastSeenAt ?: "")
                    }
                    // Every device gets a revoke button; unlike sessions, no device is exempted.
                    OutlinedButton({ viewModel.revokeDevice(d.id) }) { Text("Revogar") }
                }
            }
        }
        // Message and error are read independently, so both lines appear when both are set.
        state.message?.let {
            Text(
                it,
                modifier = Modifier.testTag("profile_message_text"),
                color = MaterialTheme.colorScheme.primary
            )
        }
        // The error is prefixed with "Erro: " and drawn in the theme's error colour to set it
        // apart from the message.
        state.error?.let {
            Text(
                "Erro: $it",
                modifier = Modifier.testTag("profile_error_text"),
                color = MaterialTheme.colorScheme.error
            )
        }
    }
}
