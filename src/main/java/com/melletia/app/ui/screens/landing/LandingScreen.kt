/*
 * Draws the first screen shown before sign-in: a layered gradient background, a fading-in logo and
 * title block, a horizontally scrolling strip of feature cards and two full-width buttons whose
 * taps go straight to the caller's onLoginClick and onRegisterClick. Three remembered Animatable
 * values drive the entry motion. A single LaunchedEffect starts them, and they are read during
 * composition, so each animation frame recomposes the faded and translated columns. The feature
 * strip is built from a fixed list of FeatureHighlight records, and each record is rendered by its
 * own card composable.
 */
package com.melletia.app.ui.screens.landing

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.graphics.vector.ImageVector
import com.melletia.app.R
import kotlinx.coroutines.launch

/**
 * Landing screen — first impression of Melletia.
 * Follows Material Design 3.
 * Animated entry with fade + slide transitions.
 */
@Composable
fun LandingScreen(
    onLoginClick: () -> Unit,
    onRegisterClick: () -> Unit
) {
    val cs = MaterialTheme.colorScheme
    // The system bar insets are turned into padding values so the content column can clear the
    // status and navigation bars and then add its own margins on top.
    val insets = WindowInsets.systemBars.asPaddingValues()
    val density = LocalDensity.current

    // The Animatables are remembered, so the recompositions that their own frames trigger keep the
    // running values instead of restarting from zero.
    val logoAlpha = remember { Animatable(0f) }
    // The starting offset is 50dp converted to pixels with the current density, because
    // graphicsLayer translation works in pixels; at density 3.0 the buttons start 150px below
    // their resting place.
    val buttonsOffsetY = remember { Animatable(with(density) { 50.dp.toPx() }) }
    val buttonsAlpha = remember { Animatable(0f) }

    // Keyed on Unit, so the effect runs once when the screen enters composition. The two launches
    // run concurrently: the logo fades in while the buttons first slide up and only then fade in,
    // because each animateTo suspends until it finishes.
    LaunchedEffect(Unit) {
        launch { logoAlpha.animateTo(1f) }
        launch {
            buttonsOffsetY.animateTo(0f)
            buttonsAlpha.animateTo(1f)
        }
    }

    // With no start or end given, the gradient runs diagonally across the whole box from the theme
    // background to surfaceVariant.
    val backgroundBrush = Brush.linearGradient(
        colors = listOf(cs.background, cs.surfaceVariant),
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundBrush),
        contentAlignment = Alignment.TopStart,
    ) {
        // This decorative glow is drawn before the content column so it sits behind it.
        // radialGradient with its default centre and radius is centred in this 420dp box with a
        // 210dp radius, fading secondary from 18% opacity to fully transparent.
        Box(
            modifier = Modifier
                .size(420.dp)
                .align(Alignment.TopEnd)
                .background(
                    Brush.radialGradient(
                        colors = listOf(
                            cs.secondary.copy(alpha = 0.18f),
                            cs.secondary.copy(alpha = 0.0f),
                        ),
                    ),
                ),
        )
        // This matching primary glow sits in the top-left corner; the 380dp box gives it a 190dp
        // radius.
        Box(
            modifier = Modifier
                .size(380.dp)
                .align(Alignment.TopStart)
                .background(
                    Brush.radialGradient(
                        colors = listOf(
                            cs.primary.copy(alpha = 0.16f),
                            cs.primary.copy(alpha = 0.0f),
                        ),
                    ),
                ),
        )

        // verticalScroll comes before padding, so the margins lie inside the scrolled content and
        // scroll away with it. The top margin is the top inset plus 48dp, and the bottom margin is
        // the bottom inset plus 24dp.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(
                    start = 28.dp,
                    end = 28.dp,
                    top = insets.calculateTopPadding() + 48.dp,
                    bottom = insets.calculateBottomPadding() + 24.dp,
                ),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Reading logoAlpha.value here fades this whole logo-and-text block from invisible to
            // opaque as the animation advances.
            Column(
                modifier = Modifier.alpha(logoAlpha.value),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Logo inside a circular clip
                Box(
                    modifier = Modifier
                        .size(112.dp)
                        .clip(CircleShape)
                        .background(cs.surfaceVariant),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The colour matrix uses the standard 4x5 row layout: red, green and blue are
                    // each multiplied by 1.45 and then raised by 55, while alpha passes through
                    // unchanged. A channel value of 100 becomes 100 × 1.45 + 55 = 200. Any channel
                    // above about 138 reaches the 255 limit, so the logo is brightened and its
                    // lighter tones turn white.
                    Image(
                        painter = painterResource(id = R.drawable.melletia_logo),
                        contentDescription = "Melletia",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit,
                        colorFilter = ColorFilter.colorMatrix(
                            ColorMatrix(
                                floatArrayOf(
                                    1.45f, 0f, 0f, 0f, 55f,
                                    0f, 1.45f, 0f, 0f, 55f,
                                    0f, 0f, 1.45f, 0f, 55f,
                                    0f, 0f, 0f, 1f, 0f,
                                ),
                            ),
                        ),
                    )
                }

                Spacer(modifier = Modifier.height(32.dp))

                Text(
                    text = "MELLETIA",
                    color = cs.onBackground,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.displayMedium.copy(
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 2.sp,
                    ),
                )

                Spacer(modifier = Modifier.height(12.dp))

                Text(
                    text = "Comunicação segura, sem compromissos",
                    color = cs.primary,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontWeight = FontWeight.SemiBold,
                    ),
                )

                Spacer(modifier = Modifier.height(8.dp))

                Text(
                    text = stringResource(R.string.app_tagline),
                    color = cs.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            Spacer(modifier = Modifier.height(32.dp))

            FeatureHighlightsRow()

            Spacer(modifier = Modifier.height(32.dp))

            // The translation is done in a graphics layer, so only the drawing moves. The measured
            // layout stays put, and nothing above shifts while the buttons slide up from 50dp
            // below into place.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .alpha(buttonsAlpha.value)
                    .graphicsLayerTranslateY(buttonsOffsetY.value),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Both buttons fill the width at a fixed 56dp height and share the theme's medium
                // shape; each one only forwards its tap to the callback supplied by the caller.
                Button(
                    onClick = onLoginClick,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp),
                    shape = MaterialTheme.shapes.medium,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = cs.primary,
                        contentColor = cs.onPrimary,
                    ),
                ) {
                    Text(
                        text = stringResource(R.string.landing_login),
                        color = cs.onPrimary,
                        style = MaterialTheme.typography.labelLarge.copy(
                            fontWeight = FontWeight.SemiBold,
                        ),
                    )
                }

                Spacer(modifier = Modifier.height(12.dp))

                // The outlined button keeps its default colours; only its label is tinted with
                // primary.
                OutlinedButton(
                    onClick = onRegisterClick,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp),
                    shape = MaterialTheme.shapes.medium,
                ) {
                    Text(
                        text = "Criar conta",
                        color = cs.primary,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }

                Spacer(modifier = Modifier.height(24.dp))

                Text(
                    text = "Versão 2.1.0 · Feito em Portugal",
                    color = cs.onSurfaceVariant.copy(alpha = 0.7f),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

/**
 * Wraps graphicsLayer so that only translationY is set. The value is captured when the modifier is
 * built, so each new offset reaches the layer through the caller's recomposition.
 */
private fun Modifier.graphicsLayerTranslateY(
    translationY: Float,
): Modifier = graphicsLayer {
    this.translationY = translationY
}

/**
 * This is a plain holder for one card's icon, title and description.
 */
private data class FeatureHighlight(
    val icon: ImageVector,
    val title: String,
    val description: String,
)

@Composable
private fun FeatureHighlightsRow() {
    /**
     * The list is rebuilt on every composition of this function. Its four entries are fixed, and
     * their order here is the left-to-right order of the cards.
     */
    val items = listOf(
        FeatureHighlight(
            icon = Icons.Filled.Lock,
            title = "E2EE",
            description = "Encriptação ponta-a-ponta em todas as mensagens",
        ),
        FeatureHighlight(
            icon = Icons.Filled.Phone,
            title = "Chamadas HD",
            description = "Áudio e vídeo de alta qualidade, sempre encriptados",
        ),
        FeatureHighlight(
            icon = Icons.Filled.Groups,
            title = "Conferências",
            description = "Salas de grupo com vídeo para toda a equipa",
        ),
        FeatureHighlight(
            icon = Icons.Filled.Shield,
            title = "Paranoid Mode",
            description = "Segurança máxima: mensagens efémeras e sem metadados",
        ),
    )

    /**
     * Four 160dp cards with 12dp gaps measure 4 × 160 + 3 × 12 = 676dp, so when less width is
     * available the row scrolls horizontally instead of squeezing the cards.
     */
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        items.forEach { item ->
            FeatureHighlightCard(highlight = item)
        }
    }
}

@Composable
private fun FeatureHighlightCard(highlight: FeatureHighlight) {
    val cs = MaterialTheme.colorScheme
    // The fixed 160dp width keeps every card the same width whatever the text length. The
    // container is 85% opaque, so the background glows show faintly through it.
    Card(
        modifier = Modifier.width(160.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = cs.surface.copy(alpha = 0.85f),
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The title also serves as the icon's accessibility description.
            Icon(
                imageVector = highlight.icon,
                contentDescription = highlight.title,
                modifier = Modifier.size(28.dp),
                tint = cs.primary,
            )
            Text(
                text = highlight.title,
                color = cs.onSurface,
                style = MaterialTheme.typography.titleSmall.copy(
                    fontWeight = FontWeight.SemiBold,
                ),
            )
            // Descriptions are cut off at three lines, which bounds the height of each card.
            Text(
                text = highlight.description,
                color = cs.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 3,
            )
        }
    }
}
