/*
 * Holds fixed Portuguese display text for the settings entries as compile-time constants, grouped
 * by section into label and description pairs. There is no state and there are no methods, and
 * callers read each constant directly.
 */
package com.melletia.app.ui.screens.settings

/**
 * Human-readable strings for SettingsScreen sections and items.
 */
object SettingsExtraStrings {

    // Auto-revoke
    const val AUTO_REVOKE_LABEL = "Revogar sessões inactivas após"
    const val AUTO_REVOKE_DESCRIPTION = "Sessões sem actividade serão terminadas automaticamente"
    /**
     * No numeric duration is stored here. The 7, 30 and 90 exist only inside the display text, so
     * any mapping from a chosen option to a real duration lives with whatever code reads these
     * labels.
     */
    const val AUTO_REVOKE_7_DAYS = "7 dias"
    const val AUTO_REVOKE_30_DAYS = "30 dias"
    const val AUTO_REVOKE_90_DAYS = "90 dias"
    const val AUTO_REVOKE_NEVER = "Nunca"

    // Decoy traffic
    const val DECOY_VOLUME_LABEL = "Tráfego isco"
    const val DECOY_VOLUME_DESCRIPTION = "Volume de tráfego fictício para dificultar análise de metadados"
    /**
     * Only three decoy levels have text here (low, high and off), with no middle level.
     */
    const val DECOY_VOLUME_LOW = "Baixo"
    const val DECOY_VOLUME_HIGH = "Alto"
    const val DECOY_VOLUME_OFF = "Desligado"

    // Visibility and transparency
    const val PROFILE_PHOTO_VISIBLE_LABEL = "Foto de perfil visível"
    const val PROFILE_PHOTO_VISIBLE_DESCRIPTION = "Quando desactivado, outros utilizadores não vêem o teu avatar"
    const val STATUS_VISIBLE_LABEL = "Estado visível"
    const val STATUS_VISIBLE_DESCRIPTION = "Controla se o teu estado/bio é visível para outros utilizadores"
    const val WARRANT_CANARY_LABEL = "Warrant canary"
    const val WARRANT_CANARY_DESCRIPTION = "Declaração pública de transparência"

    // Pattern detection
    const val PATTERN_DETECTION_LABEL = "Detecção de padrões"
    const val PATTERN_DETECTION_DESCRIPTION = "Activa alertas de padrões suspeitos em mensagens recebidas"

    // Manual / suggestions
    const val MANUAL_LABEL = "Manual"
    const val MANUAL_DESCRIPTION = "Guia de funcionalidades da aplicação"
    const val SUGGESTIONS_LABEL = "Sugestões"
    const val SUGGESTIONS_DESCRIPTION = "Submeter ideias e votar nas sugestões de outros"

    // Danger zone
    const val DELETE_ACCOUNT_LABEL = "Apagar conta"
    /**
     * RGPD is the Portuguese name for the EU General Data Protection Regulation.
     */
    const val DELETE_ACCOUNT_DESCRIPTION = "Eliminar permanentemente a conta e todos os dados (RGPD)"
}
