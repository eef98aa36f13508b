/*
 * Pairs the account password with a current code to turn two-factor off.
 */
package com.melletia.app.data.remote.dto

data class TwoFactorDisableRequest(val password: String, val code: String)
