/*
 * Shows a modal feedback form whose category, message and contact text live in local remembered
 * state, while sending progress, errors and success come from the view model's state flow. Send
 * passes the three current values to viewModel.submit. While the state is Sending, every input,
 * the cancel button and outside dismissal are blocked. On Success the effect shows the toast,
 * resets the view model and closes the dialog, in that order. The private composables at the end
 * only supply localized texts for buttons and fields.
 */
package com.melletia.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melletia.app.R
import com.melletia.app.billing.FeedbackCategory
import com.melletia.app.billing.FeedbackUiState
import com.melletia.app.billing.FeedbackViewModel

/**
 * Hard limit checked in the message field's onValueChange and shown in the counter; an edit that
 * would make the text longer is dropped whole, so pasting 50 chars into 980 leaves the old text
 * unchanged instead of cutting it to 1000.
 */
private const val FEEDBACK_MAX_CHARS = 1000

/**
 * ExposedDropdownMenuBox and menuAnchor are experimental Material 3 APIs and need this opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FeedbackDialog(
    onDismiss: () -> Unit,
    onSuccessToast: (String) -> Unit = {},
    viewModel: FeedbackViewModel = hiltViewModel()
) {
    // Recomposes on every view model state change; collection pauses while the lifecycle is below
    // STARTED.
    val state        by viewModel.state.collectAsStateWithLifecycle()
    val colorScheme   = MaterialTheme.colorScheme

    // Plain remember, not rememberSaveable, so the fields reset to SUGGESTION and empty text each
    // time the dialog enters composition.
    var category             by remember { mutableStateOf(FeedbackCategory.SUGGESTION) }
    var message              by remember { mutableStateOf("") }
    var contactEmail         by remember { mutableStateOf("") }
    // Opening is guarded in onExpandedChange; picking an item or dismissing the menu sets it back
    // to false.
    var categoryMenuExpanded by remember { mutableStateOf(false) }

    // Erfolgs-Text für den Toast
    val successText = stringResource(R.string.feedback_success)

    // Erfolg → Toast anzeigen, State resetten, Dialog schließen
    LaunchedEffect(state) {
        // The effect reruns on each state change. reset() comes before onDismiss() so the view
        // model does not stay in Success; a leftover Success would close the dialog again at once
        // if the same view model instance were shown again.
        if (state is FeedbackUiState.Success) {
            onSuccessToast(successText)
            viewModel.reset()
            onDismiss()
        }
    }

    // One flag drives every disabled state below, so inputs cannot change while a submit is in
    // flight.
    val isSending  = state is FeedbackUiState.Sending

    // Fehlermeldung: Validierungsfehler lokalisieren, übrige Meldungen durchreichen
    val errorMsg: String? = when (val s = state) {
        is FeedbackUiState.Error -> when {
            // Only the exact code "empty" maps to the empty-message text; a blank message gets the
            // generic text, and any other message is shown as it comes, unlocalized.
            s.message == "empty"  -> stringResource(R.string.feedback_error_empty_message)
            s.message.isBlank()   -> stringResource(R.string.feedback_error_generic)
            else                  -> s.message   // Meldung direkt anzeigen
        }
        else -> null
    }

    // Lokalisierte Kategorie-Beschriftungen
    val categoryLabels = mapOf(
        FeedbackCategory.BUG        to stringResource(R.string.feedback_category_bug),
        FeedbackCategory.SUGGESTION to stringResource(R.string.feedback_category_suggestion),
        FeedbackCategory.PRAISE     to stringResource(R.string.feedback_category_praise),
        FeedbackCategory.OTHER      to stringResource(R.string.feedback_category_other),
    )

    val dialogShape = RoundedCornerShape(20.dp)

    // Outside taps and back only close when not sending, and unlike the cancel button they do not
    // call reset(), so an Error state stays in the view model. Send is enabled only when the
    // trimmed message is non-empty, so a text of only spaces cannot be sent.
    AlertDialog(
        onDismissRequest = { if (!isSending) onDismiss() },
        confirmButton = {
            TextButton(
                onClick  = { viewModel.submit(category, message, contactEmail) },
                enabled  = !isSending && message.trim().isNotEmpty()
            ) { feedbackSendLabel(isSending) }
        },
        dismissButton = {
            TextButton(
                onClick  = { if (!isSending) { viewModel.reset(); onDismiss() } },
                enabled  = !isSending
            ) { feedbackCancelLabel() }
        },
        title = {
            Column {
                Text(
                    text  = stringResource(R.string.feedback_dialog_title),
                    style = MaterialTheme.typography.titleLarge.copy(
                        fontWeight = FontWeight.SemiBold
                    )
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text  = stringResource(R.string.feedback_dialog_subtitle),
                    color = colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        },
        text = {
            Column(Modifier.fillMaxWidth()) {
                // ── Kategorie-Dropdown (vollständig lokalisiert) ───────────
                ExposedDropdownMenuBox(
                    expanded         = categoryMenuExpanded,
                    onExpandedChange = { if (!isSending) categoryMenuExpanded = !categoryMenuExpanded }
                ) {
                    // Read-only display of the current category; the no-op onValueChange is fine
                    // because the value only changes through menu items, and orEmpty shows empty
                    // text for a category with no label.
                    OutlinedTextField(
                        value         = categoryLabels[category].orEmpty(),
                        onValueChange = {},
                        readOnly      = true,
                        enabled       = !isSending,
                        modifier      = Modifier
                            .menuAnchor()
                            .fillMaxWidth()
                    )
                    // Can still be dismissed while sending; only opening is blocked.
                    ExposedDropdownMenu(
                        expanded         = categoryMenuExpanded,
                        onDismissRequest = { categoryMenuExpanded = false }
                    ) {
                        // mapOf keeps insertion order, so items appear as BUG, SUGGESTION, PRAISE,
                        // OTHER.
                        categoryLabels.forEach { (option, label) ->
                            DropdownMenuItem(
                                text    = { Text(label) },
                                onClick = {
                                    category = option
                                    categoryMenuExpanded = false
                                }
                            )
                        }
                    }
                }

                Spacer(Modifier.height(12.dp))

                // ── Nachrichten-Textfeld (lokalisiert) ────────────────────
                OutlinedTextField(
                    value         = message,
                    onValueChange = { if (it.length <= FEEDBACK_MAX_CHARS) message = it },
                    modifier      = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 120.dp),
                    enabled       = !isSending,
                    label         = { feedbackMessageLabel() },
                    placeholder   = { feedbackMessagePlaceholder() },
                    supportingText = { feedbackMessageSupportingText(colorScheme, message) },
                    isError       = false,
                    singleLine    = false,
                    minLines      = 4,
                    shape         = RoundedCornerShape(12.dp)
                )

                Spacer(Modifier.height(12.dp))

                // ── Optionales Kontakt-Feld (lokalisiert) ─────────────────
                OutlinedTextField(
                    value         = contactEmail,
                    onValueChange = { contactEmail = it },
                    modifier      = Modifier.fillMaxWidth(),
                    enabled       = !isSending,
                    label         = { feedbackContactLabel() },
                    placeholder   = { feedbackContactPlaceholder() },
                    singleLine    = true,
                    shape         = RoundedCornerShape(12.dp)
                )

                // ── Fehlermeldung ─────────────────────────────────────────
                if (errorMsg != null) {
                    // The gap is added only together with the error text, so no empty space shows
                    // when there is no error.
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text  = errorMsg,
                        color = colorScheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        },
        shape = dialogShape
    )
}

@Composable
private fun feedbackSendLabel(isSending: Boolean) {
    // Swaps to the sending text while the button is also disabled, showing progress in place of
    // the submit label.
    Text(stringResource(if (isSending) R.string.feedback_sending else R.string.feedback_submit))
}

@Composable
private fun feedbackCancelLabel() {
    Text(stringResource(R.string.feedback_cancel))
}

@Composable
private fun feedbackMessageLabel() {
    Text(stringResource(R.string.feedback_message_label))
}

@Composable
private fun feedbackMessagePlaceholder() {
    Text(stringResource(R.string.feedback_message_placeholder))
}

@Composable
private fun feedbackMessageSupportingText(colorScheme: ColorScheme, message: String) {
    // Counter text comes from a format resource with the current length and the limit, for example
    // 42 and 1000; length counts UTF-16 chars, the same unit the limit check uses.
    Text(
        text  = stringResource(R.string.feedback_message_counter, message.length, FEEDBACK_MAX_CHARS),
        color = colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall
    )
}

/**
 * The contact value goes to submit exactly as typed, empty when left out, with no format check in
 * this dialog.
 */
@Composable
private fun feedbackContactLabel() {
    Text(stringResource(R.string.feedback_contact_email_label))
}

@Composable
private fun feedbackContactPlaceholder() {
    Text(stringResource(R.string.feedback_contact_email_placeholder))
}
