/*
 * Renders the public warrant canary screen from the state flow of CanaryViewModel, which is
 * collected with lifecycle awareness. The main composable chooses between a loading spinner, error
 * cards and the current declaration with either a stale warning or an up-to-date badge. Unless it
 * is still loading with no data, it then shows a fixed explanation and, when there is any history,
 * a collapsible list of past declarations. CanaryCard renders one CanaryDto, passing its validity
 * dates through formatDate into DateRow, and ErrorCard shows any message in error colours. The
 * only local state is the showHistory toggle; everything else is read from the view model's state.
 */
package com.melletia.app.ui.screens.canary

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melletia.app.canary.CanaryDto
import com.melletia.app.canary.CanaryViewModel

/**
 * Warrant canary publico.
 *
 * O conceito: uma declaracao que e republicada periodicamente; se deixar de
 * aparecer no prazo, os utilizadores sabem que algo pode ter acontecido.
 *
 * Esta tela mostra:
 *  - A declaracao com data de validade e hash SHA-256 verificavel.
 *  - Alerta prominente se o canary estiver desactualizado.
 *  - Historico das ultimas declaracoes (expansivel).
 */
@Composable
fun WarrantCanaryScreen(
    modifier: Modifier = Modifier,
    viewModel: CanaryViewModel = hiltViewModel(),
) {
    // The screen never works out freshness, errors or history itself. It only reads loading,
    // current, error, stale, warning, daysSinceUpdate and history from this state, so every
    // decision below follows those fields.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val cs = MaterialTheme.colorScheme
    // Held with plain remember, so the history stays collapsed again whenever this composable
    // leaves the composition or the activity is recreated.
    var showHistory by remember { mutableStateOf(false) }

    // Padding is applied after verticalScroll, so the 20 dp inset scrolls along with the content,
    // while the background covers the full size behind it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(cs.background)
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Column {
            Text(
                "Warrant canary",
                style = MaterialTheme.typography.displaySmall,
                color = cs.onBackground,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                "Declaração pública de transparência do Melletia.",
                style = MaterialTheme.typography.bodyMedium,
                color = cs.onSurfaceVariant,
            )
        }

        // Enquanto carrega sem dados, mostra apenas o indicador de progresso.
        if (state.loading && state.current == null) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 32.dp),
                contentAlignment = Alignment.Center,
            ) { CircularProgressIndicator() }
            // Leaves the Column's content lambda early, so during a first load only the title and
            // the spinner appear. While a refresh runs and current is already set, this branch is
            // skipped and the old data stays on screen with no spinner.
            return@Column
        }

        // Not exclusive with current: if the state has both an error and a declaration, the error
        // card appears above the declaration.
        state.error?.let { ErrorCard(it) }

        // Only an empty result that is neither loading nor failing reaches this card. For example,
        // with loading=false, current=null and error=null this message appears. With an error set,
        // only that error's card is shown.
        if (state.current == null && !state.loading && state.error == null) {
            ErrorCard(
                "Nenhum warrant canary encontrado. Isto pode indicar um problema grave.",
            )
        }

        state.current?.let { current ->
            // Indicador de estado: stale, fresh
            if (state.stale) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = cs.errorContainer,
                    shape = RoundedCornerShape(16.dp),
                ) {
                    Column(Modifier.padding(16.dp)) {
                        Text(
                            "Aviso crítico",
                            style = MaterialTheme.typography.titleMedium.copy(
                                fontWeight = FontWeight.Bold,
                            ),
                            color = cs.onErrorContainer,
                        )
                        Spacer(Modifier.height(6.dp))
                        Text(
                            state.warning ?: "O canary não é actualizado há demasiado tempo.",
                            style = MaterialTheme.typography.bodyMedium,
                            color = cs.onErrorContainer,
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(
                            "Última actualização há ${state.daysSinceUpdate} dias.",
                            style = MaterialTheme.typography.bodySmall,
                            color = cs.onErrorContainer,
                        )
                    }
                }
            } else {
                // Shown whenever stale is false, so freshness rests entirely on the view model's
                // flag and not on the card's dates.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = cs.primaryContainer,
                    shape = RoundedCornerShape(16.dp),
                ) {
                    Text(
                        "Actualizado",
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                        style = MaterialTheme.typography.labelLarge.copy(
                            fontWeight = FontWeight.SemiBold,
                        ),
                        color = cs.onPrimaryContainer,
                    )
                }
            }

            // The current declaration is drawn highlighted and without an index badge, which tells
            // it apart from the history entries.
            CanaryCard(current, highlighted = true)
        }

        // ── Explicacao curta ──────────────────────────────────────────────────
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = cs.surfaceVariant,
            shape = RoundedCornerShape(16.dp),
        ) {
            Column(Modifier.padding(16.dp)) {
                Text(
                    "O que é um warrant canary?",
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontWeight = FontWeight.SemiBold,
                    ),
                    color = cs.onBackground,
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    "É uma declaração periódica que confirma que o Melletia NÃO recebeu " +
                        "ordens secretas de governos ou tribunais para comprometer a " +
                        "segurança ou a privacidade dos utilizadores.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = cs.onBackground,
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    "O termo vem dos canários que os mineiros levavam para as minas " +
                        "de carvão. Se o canário morresse, era sinal de perigo. Do mesmo " +
                        "modo, se este canary deixar de ser actualizado dentro do prazo, " +
                        "pode ser sinal de que algo aconteceu.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = cs.onBackground,
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    "O Melletia compromete-se a actualizar este canary mensalmente. Se a " +
                        "página não for actualizada há mais de 35 dias, pode indicar:",
                    style = MaterialTheme.typography.bodyMedium,
                    color = cs.onBackground,
                )
                Spacer(Modifier.height(4.dp))
                // The three bullets are fixed text. The 35-day figure above is also written into
                // the text here and is not read from state.stale or any threshold.
                listOf(
                    "Ordem judicial secreta (gag order) que impede a actualização.",
                    "Ordem que compromete a privacidade dos utilizadores.",
                    "Obrigação de instalar backdoors ou comprometer a encriptação.",
                ).forEach { bullet ->
                    Row(Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.Top) {
                        Text(
                            "•",
                            modifier = Modifier.padding(end = 8.dp),
                            color = cs.primary,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Text(
                            bullet,
                            style = MaterialTheme.typography.bodyMedium,
                            color = cs.onBackground,
                        )
                    }
                }
                Spacer(Modifier.height(8.dp))
                Text(
                    "Esta transparência é fundamental para plataformas de comunicação " +
                        "segura ponta-a-ponta como o Melletia.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = cs.onBackground,
                )
            }
        }

        // ── Historico (colapsavel) ────────────────────────────────────────────
        if (state.history.isNotEmpty()) {
            // The label flips with showHistory and always shows the number of entries in history.
            TextButton(onClick = { showHistory = !showHistory }) {
                Text(if (showHistory) "Ocultar histórico (${state.history.size})"
                     else "Ver histórico (${state.history.size})")
            }
            // Only the visibility of the history is animated. The list is still composed on every
            // pass while the button exists.
            AnimatedVisibility(visible = showHistory) {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(
                        "Histórico de declarações",
                        style = MaterialTheme.typography.titleMedium.copy(
                            fontWeight = FontWeight.SemiBold,
                        ),
                        color = cs.onBackground,
                    )
                    // Badges count down from the list size. With 3 items, index 0 gets #3, index 1
                    // gets #2 and index 2 gets #1, so the first entry in the list carries the
                    // highest number.
                    state.history.forEachIndexed { index, item ->
                        CanaryCard(item, highlighted = false, indexBadge = state.history.size - index)
                    }
                }
            }
        }

        Spacer(Modifier.height(16.dp))
    }
}

/**
 * Draws one declaration. highlighted picks surface with 2 dp tonal elevation, and otherwise a flat
 * surfaceVariant. A null indexBadge omits the "#n" line, and each null date or hash simply drops
 * its row, so a DTO with only a statement shows the text and the divider.
 */
@Composable
private fun CanaryCard(canary: CanaryDto, highlighted: Boolean, indexBadge: Int? = null) {
    val cs = MaterialTheme.colorScheme
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = if (highlighted) cs.surface else cs.surfaceVariant,
        tonalElevation = if (highlighted) 2.dp else 0.dp,
    ) {
        Column(Modifier.padding(16.dp)) {
            indexBadge?.let {
                Text(
                    "#$it",
                    style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
                    color = cs.primary,
                )
                Spacer(Modifier.height(6.dp))
            }
            Text(
                canary.statement,
                style = MaterialTheme.typography.bodyMedium,
                color = cs.onBackground,
            )
            Spacer(Modifier.height(12.dp))
            HorizontalDivider(color = cs.outlineVariant.copy(alpha = 0.4f))
            Spacer(Modifier.height(8.dp))
            // Both dates are trimmed by formatDate before display, so any time part after 'T' is
            // never shown.
            canary.validFrom?.let { DateRow("Válido desde", formatDate(it)) }
            canary.validUntil?.let { DateRow("Válido até", formatDate(it)) }
            // The hash is displayed as received. Nothing on this screen computes it or checks it
            // against the statement.
            canary.signatureHash?.let { hash ->
                Spacer(Modifier.height(6.dp))
                Text(
                    "Hash de verificação (SHA-256)",
                    style = MaterialTheme.typography.labelSmall,
                    color = cs.onSurfaceVariant,
                )
                Text(
                    hash,
                    style = MaterialTheme.typography.bodySmall,
                    color = cs.onBackground,
                )
            }
        }
    }
}

/**
 * Label and value on one line. The label's weight(1f) takes all the space left over, which pushes
 * the value to the right edge at its natural width.
 */
@Composable
private fun DateRow(label: String, value: String) {
    val cs = MaterialTheme.colorScheme
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            label,
            style = MaterialTheme.typography.bodySmall,
            color = cs.onSurfaceVariant,
            modifier = Modifier.weight(1f),
        )
        Text(
            value,
            style = MaterialTheme.typography.bodySmall,
            color = cs.onBackground,
        )
    }
}

/**
 * Used both for the state's error message and for the fixed no-canary message, so both look the
 * same.
 */
@Composable
private fun ErrorCard(message: String) {
    val cs = MaterialTheme.colorScheme
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = cs.errorContainer,
    ) {
        Text(
            message,
            modifier = Modifier.padding(16.dp),
            style = MaterialTheme.typography.bodyMedium,
            color = cs.onErrorContainer,
        )
    }
}

/** Formata ISO-8601 truncando para "YYYY-MM-DD" (tudo antes do 'T'). */
private fun formatDate(raw: String): String {
    // Requiring t > 0 rather than t >= 0 means a string that starts with 'T' is returned whole, as
    // is any string with no 'T'. Nothing is parsed or checked, so text that is not ISO-8601 passes
    // through up to its first 'T'.
    val t = raw.indexOf('T')
    return if (t > 0) raw.substring(0, t) else raw
}
