/*
 * Wraps a single two-factor code for the server to check.
 */
package com.melletia.app.data.remote.dto

data class TwoFactorVerifyRequest(val code: String)
