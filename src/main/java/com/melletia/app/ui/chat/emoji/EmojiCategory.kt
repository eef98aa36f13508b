/*
 * A named group of emoji strings, kept in list order.
 */
package com.melletia.app.ui.chat.emoji

data class EmojiCategory(val name: String, val emojis: List<String>)
