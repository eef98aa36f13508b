/*
 * Shows one call's details as a Compose screen. CallDetailScreen reads the calls list state and
 * picks the call matching callId. It then shows either a not-found message or a header, a redial
 * button and an event list. CallDetailHeader and TimelineRow draw those parts, while
 * deriveTimeline, outcomeLabel and formatSeconds turn the Call's enums and seconds into the
 * Portuguese labels and offsets they display. Nothing is remembered here: everything is recomputed
 * from uiState on each recomposition, and redial is passed to the activity-scoped CallViewModel.
 */
package com.melletia.app.ui.screens.calls

import androidx.compose.ui.platform.LocalContext
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melletia.app.call.CallViewModel
import com.melletia.app.domain.model.Call
import com.melletia.app.domain.model.CallDirection
import com.melletia.app.domain.model.CallOutcome
import com.melletia.app.domain.model.CallType
import com.melletia.app.ui.components.MelletiaAvatar
import com.melletia.app.ui.viewmodel.CallsViewModel
import com.melletia.app.ui.viewmodel.ListUiState

/**
 * Detalhe de chamada: cabeçalho (avatar, nome, tipo áudio/vídeo, direção efectuada/recebida,
 * resultado, duração), botão "Ligar novamente" e a timeline de eventos.
 *
 * Procura a chamada no estado do [CallsViewModel] pelo [callId], recorrendo a
 * [CallsViewModel.findById] se não estiver na lista. Re-chamar usa [CallViewModel.startCall].
 */
@Composable
fun CallDetailScreen(
    callId: String,
    modifier: Modifier = Modifier,
    viewModel: CallsViewModel = hiltViewModel(),
    callViewModel: CallViewModel = hiltViewModel(LocalContext.current as ComponentActivity),
    onBack: () -> Unit = {},
) {
    // CallViewModel is requested from the activity, so the cast requires this screen to run inside
    // a ComponentActivity, and every screen of that activity shares that instance. Collection of
    // uiState pauses while the lifecycle is below STARTED.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val cs = MaterialTheme.colorScheme

    // Any state other than ListUiState.Success makes the safe cast yield null, so a loading or
    // failed list falls through to findById, as does a Success list that lacks this id.
    val call = (uiState as? ListUiState.Success)?.items?.firstOrNull { it.id == callId }
        ?: viewModel.findById(callId)

    Column(
        modifier = modifier.fillMaxSize().testTag("call_detail_screen").background(cs.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 8.dp, top = 8.dp, end = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, "Voltar", tint = cs.onBackground)
            }
            Text("Detalhe da chamada", color = cs.onBackground, style = MaterialTheme.typography.titleLarge)
        }

        // The top bar above stays visible in both branches, so the back button still works when
        // the call cannot be resolved.
        if (call == null) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Chamada não encontrada", color = cs.onSurfaceVariant, style = MaterialTheme.typography.bodyLarge)
            }
        } else {
            CallDetailHeader(call)
            // A blank peerUserId makes the tap do nothing; otherwise redial reuses the original
            // media, passing true only for CallType.VIDEO.
            Button(
                onClick = { if (call.peerUserId.isNotBlank()) callViewModel.startCall(call.peerUserId, call.type == CallType.VIDEO) },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 8.dp).testTag("call_detail_redial_button"),
            ) {
                Icon(
                    if (call.type == CallType.VIDEO) Icons.Filled.Videocam else Icons.Filled.Call,
                    "Re-chamar",
                )
                androidx.compose.foundation.layout.Spacer(Modifier.size(8.dp))
                Text("Ligar novamente")
            }
            Text(
                "Eventos",
                color = cs.onBackground,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(start = 24.dp, top = 16.dp, bottom = 8.dp),
            )
            val events = deriveTimeline(call)
            LazyColumn(
                modifier = Modifier.fillMaxSize().testTag("call_detail_timeline"),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Keys join label and offset, for example "A tocar0s". They stay distinct because
                // deriveTimeline adds each label at most once per list.
                items(events, key = { it.label + it.offset }) { event ->
                    TimelineRow(event)
                }
            }
        }
    }
}

@Composable
private fun CallDetailHeader(call: Call) {
    val cs = MaterialTheme.colorScheme
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        MelletiaAvatar(label = call.peerLabel, size = 88.dp)
        androidx.compose.foundation.layout.Spacer(Modifier.size(12.dp))
        Text(
            call.peerLabel,
            color = cs.onBackground,
            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.SemiBold),
        )
        val typeLabel = if (call.type == CallType.VIDEO) "Vídeo" else "Áudio"
        // This when is an expression over the enum, so adding a CallDirection value stops
        // compilation until it gets a label here; UNKNOWN shows a dash.
        val dirLabel = when (call.direction) {
            CallDirection.INCOMING -> "Recebida"
            CallDirection.OUTGOING -> "Efectuada"
            CallDirection.UNKNOWN -> "—"
        }
        Text(
            "$typeLabel · $dirLabel · ${outcomeLabel(call.outcome)}",
            color = cs.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        // Zero or negative durations hide this line, which also keeps formatSeconds from receiving
        // negative input here.
        if (call.durationSeconds > 0L) {
            Text(
                "Duração: ${formatSeconds(call.durationSeconds)}",
                color = cs.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // startedAt is printed through its string form without formatting, and the line is left
        // out when it is null.
        call.startedAt?.let { Text("Início: $it", color = cs.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
    }
}

@Composable
private fun TimelineRow(event: TimelineEvent) {
    val cs = MaterialTheme.colorScheme
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The 10 dp dot uses the error colour for events flagged error, such as a missed or
        // declined call, and the primary colour otherwise.
        Box(
            Modifier.size(10.dp).clip(CircleShape)
                .background(if (event.error) cs.error else cs.primary),
        )
        androidx.compose.foundation.layout.Spacer(Modifier.size(12.dp))
        // weight(1f) lets the text column take all the width left after the dot and spacer.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(event.label, color = cs.onBackground, style = MaterialTheme.typography.bodyMedium)
            Text(event.offset, color = cs.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Deriva eventos de timeline a partir da direção, do resultado e da duração da chamada.
 * Os tempos são relativos ao início da chamada.
 */
private fun deriveTimeline(call: Call): List<TimelineEvent> {
    val out = mutableListOf<TimelineEvent>()
    // Only OUTGOING counts as sent; INCOMING and UNKNOWN both produce "Convite recebido".
    val isOutgoing = call.direction == CallDirection.OUTGOING
    out += TimelineEvent(if (isOutgoing) "Convite enviado" else "Convite recebido", "0s")
    out += TimelineEvent("A tocar", "0s")
    when (call.outcome) {
        // For a completed 90-second call, the list ends with "Chamada terminada" at
        // formatSeconds(91) = "1m 31s". The extra second matches the 1s connection offset. With no
        // duration, the end time shows as a dash.
        CallOutcome.COMPLETED -> {
            out += TimelineEvent("Chamada aceite", "0s")
            out += TimelineEvent("WebRTC conectado", "1s")
            if (call.durationSeconds > 0L) {
                out += TimelineEvent("Ligação estabelecida", "1s")
                out += TimelineEvent("Chamada terminada", formatSeconds(call.durationSeconds + 1L))
            } else {
                out += TimelineEvent("Chamada terminada", "—")
            }
        }
        // Each non-completed outcome adds exactly one closing event after the two opening ones,
        // with a dash for its time; all except UNKNOWN are flagged error.
        CallOutcome.MISSED -> out += TimelineEvent("Sem resposta", "—", error = true)
        CallOutcome.DECLINED -> out += TimelineEvent("Chamada recusada", "—", error = true)
        CallOutcome.CANCELED -> out += TimelineEvent("Chamada cancelada", "—", error = true)
        CallOutcome.BUSY -> out += TimelineEvent("Destinatário ocupado", "—", error = true)
        CallOutcome.FAILED -> out += TimelineEvent("Falha", "—", error = true)
        CallOutcome.BLOCKED -> out += TimelineEvent("Bloqueada", "—", error = true)
        CallOutcome.UNKNOWN -> out += TimelineEvent("Estado desconhecido", "—")
    }
    return out
}

/**
 * Exhaustive over CallOutcome, so a new outcome must get a label here before the code compiles.
 * The header shows this label after type and direction.
 */
private fun outcomeLabel(outcome: CallOutcome): String = when (outcome) {
    CallOutcome.COMPLETED -> "Concluída"
    CallOutcome.MISSED -> "Perdida"
    CallOutcome.DECLINED -> "Recusada"
    CallOutcome.CANCELED -> "Cancelada"
    CallOutcome.BUSY -> "Ocupado"
    CallOutcome.FAILED -> "Falhou"
    CallOutcome.BLOCKED -> "Bloqueada"
    CallOutcome.UNKNOWN -> "Desconhecida"
}

private fun formatSeconds(seconds: Long): String {
    // Minutes are not split into hours: 3700 gives 61 and 40, shown as "61m 40s". By contrast, 45
    // gives "45s", because zero minutes drop the minute part.
    val m = seconds / 60
    val s = seconds % 60
    return if (m > 0) "${m}m ${s}s" else "${s}s"
}
