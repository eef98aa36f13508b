/*
 * Wraps one required Boolean flag, blocked, with data-class equality and copy.
 */
package com.melletia.app.data.remote.dto

data class ContactBlockRequest(val blocked: Boolean)
