package com.melletia.app.push

/**
 * One ntfy message event (`"event":"message"` on the topic's JSON stream). Every field has a
 * default, so fields the server leaves out keep them: priority 3 is ntfy's default, and no tags
 * means an empty list.
 */
data class NtfyMessage(
    val id: String = "",
    val title: String? = null,
    val message: String? = null,
    val priority: Int = 3,
    val tags: List<String> = emptyList(),
    val click: String? = null,
)
