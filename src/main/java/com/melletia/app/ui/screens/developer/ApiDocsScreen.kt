/*
 * Renders one scrolling reference page for a public HTTP API, built from the constant lists and
 * strings at the bottom of the file; the only mutable state is each endpoint card's expand flag.
 * ApiDocsScreen places one LazyColumn item per section in a fixed order, with one EndpointCard per
 * entry of ENDPOINTS. The reference sections draw their rows from SCOPES, TIER_LIMITS and ERRORS
 * through the shared TableHeader, TableRow, TableHeaderCell and TableCell helpers. Every code
 * sample, whether an endpoint example or the HMAC snippet, goes through LabeledCodeBlock. Changing
 * the page's content means editing those lists, while the composables only decide layout and
 * styling.
 */
package com.melletia.app.ui.screens.developer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Only the header text interpolates this value. The request URLs inside the ENDPOINTS cURL and
 * OkHttp snippets spell the host out in full, so changing it here leaves every snippet unchanged.
 */
private const val BASE_URL = "https://service.example"

/**
 * Entry point of the page. A caller's modifier is extended with full width and a test tag rather
 * than replaced, so size or padding passed in still applies.
 */
@Composable
fun ApiDocsScreen(modifier: Modifier = Modifier) {
    // Uses 16dp content padding around the list and 12dp between items. The trailing Spacer is
    // itself an item, so the gap below ErrorsSection is 12 + 16 + 16 = 44dp. The test tag is what
    // UI tests use to locate the list.
    LazyColumn(
        modifier = modifier
            .fillMaxWidth()
            .testTag("api_docs_list"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { HeaderSection() }
        item { SectionTitle("Endpoints") }
        // One card per ENDPOINTS entry in list order. No key is supplied, so items are identified
        // by position and each card's remembered expand flag belongs to its index.
        items(ENDPOINTS) { endpoint -> EndpointCard(endpoint) }
        item { ScopesSection() }
        item { WebhookHmacSection() }
        item { RetryPolicySection() }
        item { RateLimitsSection() }
        item { ErrorsSection() }
        item { Spacer(Modifier.height(16.dp)) }
    }
}

/**
 * The auth line names two header forms, while every request snippet in ENDPOINTS uses the
 * X-API-Key form.
 */
@Composable
private fun HeaderSection() {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("API Melletia v1", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(
            "Referência completa da API pública. Base URL: $BASE_URL",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Text(
            "Autenticação: header X-API-Key ou Authorization: Bearer dk_…",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/**
 * Shared heading for the "Endpoints" label and each reference section. The 8dp top padding adds to
 * the LazyColumn's 12dp spacing, so every title sits 20dp below the item before it.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(top = 8.dp)
    )
}

// ── Endpoint Card ─────────────────────────────────────────────────────────────

@Composable
private fun EndpointCard(endpoint: ApiEndpointDoc) {
    // Held with remember, not rememberSaveable, so every card starts collapsed. The flag lives
    // only while this lazy item stays composed and is not restored after the activity is
    // recreated.
    var expanded by remember { mutableStateOf(false) }
    Card(
        modifier = Modifier.fillMaxWidth(),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            // Only this header row toggles the card. Taps on the description, scope line or code
            // blocks do nothing, which keeps text in the code blocks free for horizontal
            // scrolling.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { expanded = !expanded },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                MethodBadge(endpoint.method)
                // weight(1f) gives the path all width left after the badge and icon. This pushes
                // the icon to the trailing edge, and long paths wrap instead of overlapping it.
                Text(
                    endpoint.path,
                    style = MaterialTheme.typography.bodyMedium,
                    fontFamily = FontFamily.Monospace,
                    modifier = Modifier.weight(1f)
                )
                // Decorative only, with a null contentDescription. The arrow mirrors the expanded
                // flag, and the clickable row carries the action.
                Icon(
                    if (expanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                    contentDescription = null
                )
            }
            Spacer(Modifier.height(4.dp))
            Text(
                endpoint.description,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(Modifier.height(4.dp))
            Text(
                "Scope: ${endpoint.scope}",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.primary
            )
            // A collapsed card shows only the header row, description and scope. Expanding it adds
            // the code blocks below with 8dp between each.
            if (expanded) {
                Spacer(Modifier.height(8.dp))
                // requestBody is nullable, and in ENDPOINTS only the POST entries set it, so GET
                // cards skip this block. The spacer sits inside let so a missing body leaves no
                // extra 8dp gap.
                endpoint.requestBody?.let {
                    LabeledCodeBlock("Request body", it)
                    Spacer(Modifier.height(8.dp))
                }
                // These three blocks always appear once the card is expanded, in the fixed order
                // response, cURL, then Kotlin.
                LabeledCodeBlock("Resposta", endpoint.response)
                Spacer(Modifier.height(8.dp))
                LabeledCodeBlock("Exemplo cURL", endpoint.curlSnippet)
                Spacer(Modifier.height(8.dp))
                LabeledCodeBlock("Exemplo Kotlin (OkHttp)", endpoint.kotlinSnippet)
            }
        }
    }
}

@Composable
private fun MethodBadge(method: String) {
    // Matches the exact, case-sensitive method string. Only "POST", "GET", "DELETE" and "PUT" get
    // fixed colors, so "get" or "PATCH" fall back to the theme's primary color. That color is
    // still paired with white text below.
    val color = when (method) {
        "POST" -> Color(0xFF1565C0)
        "GET" -> Color(0xFF2E7D32)
        "DELETE" -> Color(0xFFC62828)
        "PUT" -> Color(0xFFE65100)
        else -> MaterialTheme.colorScheme.primary
    }
    Surface(shape = RoundedCornerShape(4.dp), color = color, contentColor = Color.White) {
        Text(
            method,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Lays out a small label above a tinted surface holding monospaced code. Callers pass multi-line
 * strings whose \n escapes become line breaks, and indentation spaces are kept.
 */
@Composable
private fun LabeledCodeBlock(label: String, code: String) {
    Column {
        Text(
            label,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(2.dp))
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(6.dp),
            color = MaterialTheme.colorScheme.surfaceVariant
        ) {
            // Each block remembers its own scroll state at its composition position, so scrolling
            // one snippet leaves the others where they were.
            val scrollState = rememberScrollState()
            // Inside horizontalScroll the Text gets unbounded width, so long lines stay on one
            // line and scroll instead of wrapping. Padding comes after the scroll modifier, so the
            // 10dp inset moves with the scrolled text.
            Box(
                modifier = Modifier
                    .horizontalScroll(scrollState)
                    .padding(10.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    code,
                    style = MaterialTheme.typography.bodySmall,
                    fontFamily = FontFamily.Monospace
                )
            }
        }
    }
}

// ── Reference Sections ────────────────────────────────────────────────────────

@Composable
private fun ScopesSection() {
    // Each reference section below shares this shape: a Column spaced 6dp holding a SectionTitle,
    // optional text, then a card with 12dp inner padding.
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        SectionTitle("Scopes disponíveis")
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(12.dp)) {
                // With 0.4f the scope column takes 40% of the row and the description 60% (1 -
                // 0.4). The rows below must pass the same weight or the columns stop lining up.
                TableHeader("Scope", "Descrição", 0.4f)
                // Each ScopeDoc is destructured into its first two components, taken as scope and
                // description. SCOPES order is the row order.
                SCOPES.forEach { (scope, description) -> TableRow(scope, description, 0.4f) }
            }
        }
    }
}

@Composable
private fun WebhookHmacSection() {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        SectionTitle("Verificação HMAC do webhook")
        // Names the signature header a receiver must read. The snippet below shows how that header
        // value is checked against the payload.
        Text(
            "Cada entrega inclui o header X-Melletia-Signature-256 com HMAC-SHA256 do payload.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(12.dp)) {
                // The snippet signs the raw payload bytes with HMAC-SHA256, keyed by the secret's
                // bytes. It formats the digest as "sha256=" plus two lowercase hex digits per
                // byte, which is 7 + 64 = 71 characters for the 32-byte digest. It returns false
                // at once on a length mismatch. Otherwise it ORs the XOR of every byte pair into
                // diff, so the loop covers the full length no matter where the first difference
                // sits.
                LabeledCodeBlock("Kotlin", HMAC_KOTLIN_SNIPPET)
            }
        }
    }
}

@Composable
private fun RetryPolicySection() {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        SectionTitle("Política de retry")
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(12.dp)) { }
        }
    }
}

@Composable
private fun RateLimitsSection() {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        SectionTitle("Rate limits por plano")
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(12.dp)) {
                // Four equal weights give each column 25% of the width. The header row has no
                // vertical padding, while each data row adds 4dp above and below.
                Row(modifier = Modifier.fillMaxWidth()) {
                    TableHeaderCell("Plano", Modifier.weight(1f))
                    TableHeaderCell("Pedidos/dia", Modifier.weight(1f))
                    TableHeaderCell("API keys", Modifier.weight(1f))
                    TableHeaderCell("Webhooks", Modifier.weight(1f))
                }
                // Each TierLimitRow is destructured into four components, taken in the order tier,
                // requests, keys, webhooks. They are passed as Strings, so values such as "1 000"
                // appear exactly as written, spaces included.
                TIER_LIMITS.forEach { (tier, requests, keys, webhooks) ->
                    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                        TableCell(tier, Modifier.weight(1f))
                        // Only the three count columns are monospaced, giving every digit the same
                        // width. The plan name keeps the default font.
                        TableCell(requests, Modifier.weight(1f), mono = true)
                        TableCell(keys, Modifier.weight(1f), mono = true)
                        TableCell(webhooks, Modifier.weight(1f), mono = true)
                    }
                }
            }
        }
    }
}

@Composable
private fun ErrorsSection() {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        SectionTitle("Erros HTTP")
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(12.dp)) {
                // With 0.2f the code column takes 20% and the description 80%, a narrower first
                // column than the scopes table because codes are three characters.
                TableHeader("Código", "Descrição", 0.2f)
                ERRORS.forEach { (code, description) -> TableRow(code, description, 0.2f) }
            }
        }
    }
}

/**
 * col1Weight must lie strictly between 0 and 1, since Compose's weight rejects values that are not
 * positive and the second column gets 1 - col1Weight. For example, 0.4 gives a 0.4 / 0.6 split.
 */
@Composable
private fun TableHeader(col1: String, col2: String, col1Weight: Float) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        TableHeaderCell(col1, Modifier.weight(col1Weight))
        TableHeaderCell(col2, Modifier.weight(1f - col1Weight))
    }
}

@Composable
private fun TableRow(col1: String, col2: String, col1Weight: Float) {
    // Must receive the same col1Weight as its TableHeader so cell edges line up. The first column
    // is always monospaced, suiting identifiers like scopes and status codes.
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.Top) {
        TableCell(col1, Modifier.weight(col1Weight), mono = true)
        TableCell(col2, Modifier.weight(1f - col1Weight))
    }
}

@Composable
internal fun TableHeaderCell(text: String, modifier: Modifier = Modifier) {
    Text(
        text,
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = modifier
    )
}

@Composable
internal fun TableCell(text: String, modifier: Modifier = Modifier, mono: Boolean = false) {
    Text(
        text,
        style = MaterialTheme.typography.bodySmall,
        fontFamily = if (mono) FontFamily.Monospace else FontFamily.Default,
        modifier = modifier
    )
}

// ── Static data ───────────────────────────────────────────────────────────────

private const val HMAC_KOTLIN_SNIPPET =
    "import javax.crypto.Mac\nimport javax.crypto.spec.SecretKeySpec\n\nfun verifyMelletiaSignature(\n    payload: ByteArray,\n    headerSignature: String,\n    secret: String\n): Boolean {\n    val mac = Mac.getInstance(\"HmacSHA256\")\n    mac.init(SecretKeySpec(secret.toByteArray(), \"HmacSHA256\"))\n    val digest = mac.doFinal(payload)\n    val expected = \"sha256=\" + digest.joinToString(\"\") { \"%02x\".format(it) }\n    // Comparação em tempo constante\n    val a = expected.toByteArray()\n    val b = headerSignature.toByteArray()\n    if (a.size != b.size) return false\n    var diff = 0\n    for (i in a.indices) diff = diff or (a[i].toInt() xor b[i].toInt())\n    return diff == 0\n}"

/**
 * List order is the on-screen card order. Every scope string here also appears in SCOPES, and
 * requestBody is set only on the POST entries. Each sample string keeps its \n and indentation
 * because LabeledCodeBlock renders it verbatim.
 */
private val ENDPOINTS = listOf(
    ApiEndpointDoc(
        method = "GET",
        path = "/api/v1/me",
        scope = "messages:read",
        description = "Devolve informação do utilizador autenticado pela API key.",
        response = "{\n  \"id\": \"uuid\",\n  \"username\": \"bot_user\",\n  \"displayName\": \"My Bot\",\n  \"tier\": \"pro\",\n  \"isApiKey\": true,\n  \"scopes\": [\"messages:read\", \"messages:write\"]\n}",
        curlSnippet = "curl -H \"X-API-Key: dk_YOUR_KEY\" https://service.example/api/v1/me",
        kotlinSnippet = "val client = OkHttpClient()\nval request = Request.Builder()\n    .url(\"https://service.example/api/v1/me\")\n    .header(\"X-API-Key\", \"dk_YOUR_KEY\")\n    .build()\nclient.newCall(request).execute().use { response ->\n    val body = response.body?.string()\n}"
    ),
    ApiEndpointDoc(
        method = "POST",
        path = "/api/v1/messages/send",
        scope = "messages:write",
        description = "Envia uma mensagem numa conversa existente.",
        requestBody = "{\n  \"conversationId\": \"uuid-da-conversa\",\n  \"content\": \"Ola mundo!\",\n  \"messageType\": \"text\"\n}",
        response = "{\n  \"id\": \"uuid-da-mensagem\",\n  \"conversationId\": \"uuid-da-conversa\",\n  \"content\": \"Ola mundo!\",\n  \"createdAt\": \"2025-01-01T12:00:00Z\"\n}",
        curlSnippet = "curl -X POST https://service.example/api/v1/messages/send \\\n  -H \"X-API-Key: dk_YOUR_KEY\" \\\n  -H \"Content-Type: application/json\" \\\n  -d '{\"conversationId\":\"CONV_ID\",\"content\":\"Ola mundo!\"}'",
        kotlinSnippet = "val json = \"\"\"{\"conversationId\":\"CONV_ID\",\"content\":\"Ola mundo!\"}\"\"\"\nval body = json.toRequestBody(\"application/json\".toMediaType())\nval request = Request.Builder()\n    .url(\"https://service.example/api/v1/messages/send\")\n    .header(\"X-API-Key\", \"dk_YOUR_KEY\")\n    .post(body)\n    .build()"
    ),
    ApiEndpointDoc(
        method = "GET",
        path = "/api/v1/messages/{conversationId}",
        scope = "messages:read",
        description = "Lista mensagens de uma conversa. Suporta paginação via limit/offset.",
        response = "{\n  \"messages\": [\n    { \"id\": \"uuid\", \"content\": \"Ola\", \"sender_id\": \"uuid\", \"created_at\": \"...\" }\n  ]\n}",
        curlSnippet = "curl -H \"X-API-Key: dk_YOUR_KEY\" \\\n  \"https://service.example/api/v1/messages/CONV_ID?limit=50&offset=0\"",
        kotlinSnippet = "val request = Request.Builder()\n    .url(\"https://service.example/api/v1/messages/CONV_ID?limit=50&offset=0\")\n    .header(\"X-API-Key\", \"dk_YOUR_KEY\")\n    .build()"
    ),
    ApiEndpointDoc(
        method = "GET",
        path = "/api/v1/conversations",
        scope = "conversations:read",
        description = "Lista todas as conversas do utilizador.",
        response = "{\n  \"conversations\": [\n    { \"id\": \"uuid\", \"type\": \"direct\", \"created_at\": \"...\", \"participants\": [] }\n  ]\n}",
        curlSnippet = "curl -H \"X-API-Key: dk_YOUR_KEY\" https://service.example/api/v1/conversations",
        kotlinSnippet = "val request = Request.Builder()\n    .url(\"https://service.example/api/v1/conversations\")\n    .header(\"X-API-Key\", \"dk_YOUR_KEY\")\n    .build()"
    ),
    ApiEndpointDoc(
        method = "POST",
        path = "/api/v1/conversations",
        scope = "conversations:write",
        description = "Cria uma nova conversa directa com outro utilizador.",
        requestBody = "{ \"participantId\": \"uuid-do-participante\" }",
        response = "{ \"conversation\": { \"id\": \"uuid\", \"type\": \"direct\", \"created_at\": \"...\" } }",
        curlSnippet = "curl -X POST https://service.example/api/v1/conversations \\\n  -H \"X-API-Key: dk_YOUR_KEY\" \\\n  -H \"Content-Type: application/json\" \\\n  -d '{\"participantId\":\"USER_ID\"}'",
        kotlinSnippet = "val json = \"\"\"{\"participantId\":\"USER_ID\"}\"\"\"\nval body = json.toRequestBody(\"application/json\".toMediaType())\nval request = Request.Builder()\n    .url(\"https://service.example/api/v1/conversations\")\n    .header(\"X-API-Key\", \"dk_YOUR_KEY\")\n    .post(body)\n    .build()"
    ),
    ApiEndpointDoc(
        method = "GET",
        path = "/api/v1/contacts",
        scope = "contacts:read",
        description = "Lista todos os contactos do utilizador.",
        response = "{\n  \"contacts\": [\n    { \"id\": \"uuid\", \"username\": \"alice\", \"display_name\": \"Alice\", \"avatar_url\": \"...\" }\n  ]\n}",
        curlSnippet = "curl -H \"X-API-Key: dk_YOUR_KEY\" https://service.example/api/v1/contacts",
        kotlinSnippet = "val request = Request.Builder()\n    .url(\"https://service.example/api/v1/contacts\")\n    .header(\"X-API-Key\", \"dk_YOUR_KEY\")\n    .build()"
    ),
    ApiEndpointDoc(
        method = "POST",
        path = "/api/v1/contacts",
        scope = "contacts:write",
        description = "Adiciona um novo contacto.",
        requestBody = "{ \"contactId\": \"uuid-do-contacto\" }",
        response = "{ \"message\": \"Contacto adicionado\" }",
        curlSnippet = "curl -X POST https://service.example/api/v1/contacts \\\n  -H \"X-API-Key: dk_YOUR_KEY\" \\\n  -H \"Content-Type: application/json\" \\\n  -d '{\"contactId\":\"USER_ID\"}'",
        kotlinSnippet = "val json = \"\"\"{\"contactId\":\"USER_ID\"}\"\"\"\nval body = json.toRequestBody(\"application/json\".toMediaType())\nval request = Request.Builder()\n    .url(\"https://service.example/api/v1/contacts\")\n    .header(\"X-API-Key\", \"dk_YOUR_KEY\")\n    .post(body)\n    .build()"
    ),
    ApiEndpointDoc(
        method = "GET",
        path = "/api/v1/analytics/overview",
        scope = "analytics:read",
        description = "Resumo de utilização da API: pedidos de hoje, chaves activas, webhooks.",
        response = "{\n  \"requestsToday\": 142,\n  \"activeApiKeys\": 3,\n  \"activeWebhooks\": 2,\n  \"webhookDeliveries24h\": { \"total\": 45, \"success\": 43, \"failed\": 2 }\n}",
        curlSnippet = "curl -H \"X-API-Key: dk_YOUR_KEY\" https://service.example/api/v1/analytics/overview",
        kotlinSnippet = "val request = Request.Builder()\n    .url(\"https://service.example/api/v1/analytics/overview\")\n    .header(\"X-API-Key\", \"dk_YOUR_KEY\")\n    .build()"
    ),
    ApiEndpointDoc(
        method = "GET",
        path = "/api/v1/analytics/usage",
        scope = "analytics:read",
        description = "Uso diário da API nos últimos N dias (por omissão 7).",
        response = "{\n  \"dailyUsage\": [\n    { \"date\": \"2025-01-15\", \"total\": 234 },\n    { \"date\": \"2025-01-14\", \"total\": 189 }\n  ]\n}",
        curlSnippet = "curl -H \"X-API-Key: dk_YOUR_KEY\" \"https://service.example/api/v1/analytics/usage?days=30\"",
        kotlinSnippet = "val request = Request.Builder()\n    .url(\"https://service.example/api/v1/analytics/usage?days=30\")\n    .header(\"X-API-Key\", \"dk_YOUR_KEY\")\n    .build()"
    ),
)

/**
 * Row order of the scopes table. Each entry pairs a scope string as used in ENDPOINTS with a
 * description, and the first component is shown monospaced.
 */
private val SCOPES = listOf(
    ScopeDoc("messages:read", "Ler mensagens e informação do utilizador"),
    ScopeDoc("messages:write", "Enviar mensagens"),
    ScopeDoc("contacts:read", "Listar contactos"),
    ScopeDoc("contacts:write", "Adicionar contactos"),
    ScopeDoc("conversations:read", "Listar conversas"),
    ScopeDoc("conversations:write", "Criar conversas"),
    ScopeDoc("webhooks:manage", "Gerir webhooks via API"),
    ScopeDoc("analytics:read", "Aceder a analytics e estatísticas de uso"),
)

/**
 * Each row holds four strings, one per column under Plano, Pedidos/dia, API keys and Webhooks, in
 * that order. Nothing parses them as numbers.
 */
internal val TIER_LIMITS = listOf(
    TierLimitRow("Secure", "1 000", "1", "2"),
    TierLimitRow("Pro", "10 000", "5", "10"),
    TierLimitRow("Business", "100 000", "20", "50"),
    TierLimitRow("Enterprise", "1 000 000", "100", "200"),
)

/**
 * Codes are stored as Strings so they pass straight to TableRow. The destructuring in
 * ErrorsSection depends on this property order, code then description.
 */
private data class ErrorRow(val code: String, val description: String)

/**
 * Row order of the errors table. Each entry is destructured in ErrorsSection and shown with the
 * code in the narrow monospaced first column.
 */
private val ERRORS = listOf(
    ErrorRow("400", "Pedido inválido (campos em falta ou inválidos)"),
    ErrorRow("401", "Não autenticado (API key inválida ou expirada)"),
    ErrorRow("403", "Sem permissão (scope insuficiente)"),
    ErrorRow("404", "Recurso não encontrado"),
    ErrorRow("429", "Rate limit excedido"),
    ErrorRow("500", "Erro interno do servidor"),
)
