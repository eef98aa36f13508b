/*
 * Outcome of a biometric prompt: success, failure, or coded error with message.
 */
package com.melletia.app.auth

sealed class BiometricResult {
    data object Success : BiometricResult()
    data object Failed : BiometricResult()
    data class Error(val code: Int, val message: String) : BiometricResult()
}
