package com.melletia.app.ui.screens.panic

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.melletia.app.panic.PanicViewModel

/** Duress PIN (route duress): its status and a form that sets it. */
@Composable
fun DuressScreen(
    modifier: Modifier = Modifier,
    viewModel: PanicViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    var pin by remember { mutableStateOf("") }
    LaunchedEffect(Unit) { viewModel.refresh() }

    Column(modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("PIN de coacção", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
        Text("Se alguém te obrigar a desbloquear a app, usa este PIN: a acção definida corre sem aviso visível.")
        state.duress?.let { Text(if (it.enabled) "Activo (acção: ${it.action})" else "Inactivo") }
        OutlinedTextField(
            value = pin,
            onValueChange = { pin = it.filter(Char::isDigit) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("PIN de coacção") },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            singleLine = true,
        )
        Button(onClick = { viewModel.configureDuress(pin); pin = "" }, enabled = pin.length >= 4, modifier = Modifier.fillMaxWidth()) {
            Text("Guardar PIN de coacção")
        }
        state.message?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        state.error?.let { Text("Erro: $it", color = MaterialTheme.colorScheme.error) }
    }
}
