/*
 * Unchecked exception for backup encryption failures, carrying an optional cause.
 */
package com.melletia.app.backup

class BackupCryptoException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
