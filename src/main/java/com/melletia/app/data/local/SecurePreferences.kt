/*
 * Keeps session, login and PIN lock values in an encrypted SharedPreferences file, with one typed
 * property per key. Each getter reads its key with a fixed default, and each setter writes through
 * the androidx edit extension, which applies asynchronously; passing null to a String setter
 * removes the key. clear() keeps only the values whose enabling flag is set, while wipe() keeps
 * nothing.
 */
package com.melletia.app.data.local

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import javax.inject.Inject
import javax.inject.Singleton

/**
 * There is one shared instance, so every caller reads and writes the same encrypted file through
 * one handle.
 */
@Singleton
class SecurePreferences @Inject constructor(
    context: Context
) {

    /**
     * The master key is backed by the Android Keystore and wraps the keysets that encrypt the
     * file.
     */
    private val masterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    /**
     * Key names are encrypted deterministically (AES256_SIV), so a name always maps to the same
     * stored entry and lookups work; values use AES256_GCM.
     */
    private val prefs: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        "melletia_secure_prefs",
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    var jwtToken: String?
        get() = prefs.getString(KEY_JWT_TOKEN, null)
        set(value) = prefs.edit { putString(KEY_JWT_TOKEN, value) }

    var deviceId: String?
        get() = prefs.getString(KEY_DEVICE_ID, null)
        set(value) = prefs.edit { putString(KEY_DEVICE_ID, value) }

    var userId: String?
        get() = prefs.getString(KEY_USER_ID, null)
        set(value) = prefs.edit { putString(KEY_USER_ID, value) }

    var username: String?
        get() = prefs.getString(KEY_USERNAME, null)
        set(value) = prefs.edit { putString(KEY_USERNAME, value) }

    var biometricEnabled: Boolean
        get() = prefs.getBoolean(KEY_BIOMETRIC_ENABLED, false)
        set(value) = prefs.edit { putBoolean(KEY_BIOMETRIC_ENABLED, value) }

    var lastLoginEmail: String?
        get() = prefs.getString(KEY_LAST_EMAIL, null)
        set(value) = prefs.edit { putString(KEY_LAST_EMAIL, value) }

    var normalPinHash: String?
        get() = prefs.getString(KEY_NORMAL_PIN_HASH, null)
        set(value) = prefs.edit { putString(KEY_NORMAL_PIN_HASH, value) }

    var decoyPinHash: String?
        get() = prefs.getString(KEY_DECOY_PIN_HASH, null)
        set(value) = prefs.edit { putString(KEY_DECOY_PIN_HASH, value) }

    var panicPinHash: String?
        get() = prefs.getString(KEY_PANIC_PIN_HASH, null)
        set(value) = prefs.edit { putString(KEY_PANIC_PIN_HASH, value) }

    var pinLockEnabled: Boolean
        get() = prefs.getBoolean(KEY_PIN_LOCK_ENABLED, false)
        set(value) = prefs.edit { putBoolean(KEY_PIN_LOCK_ENABLED, value) }

    var phoneNumber: String?
        get() = prefs.getString(KEY_PHONE_NUMBER, null)
        set(value) = prefs.edit { putString(KEY_PHONE_NUMBER, value) }

    /**
     * The default is 0, so a fresh or wiped store counts as having no failed attempts.
     */
    var failedPinAttempts: Int
        get() = prefs.getInt(KEY_FAILED_PIN_ATTEMPTS, 0)
        set(value) = prefs.edit { putInt(KEY_FAILED_PIN_ATTEMPTS, value) }

    var lastPinAttemptTimestamp: Long
        get() = prefs.getLong(KEY_LAST_PIN_ATTEMPT_TS, 0L)
        set(value) = prefs.edit { putLong(KEY_LAST_PIN_ATTEMPT_TS, value) }

    fun clear() {
        // Everything that may survive is read before clearing, because after the clear the getters
        // return only defaults.
        val bio = biometricEnabled
        val email = lastLoginEmail
        val nPin = normalPinHash
        val dPin = decoyPinHash
        val pPin = panicPinHash
        val lock = pinLockEnabled
        val phone = phoneNumber

        // This removes every key, including the JWT, device, user and attempt values, none of
        // which are restored below.
        prefs.edit { clear() }

        // Restore the biometric login hint and the PIN lock settings
        prefs.edit {
            // The email is kept only when biometrics are on: with bio=false it is dropped even if
            // it was set.
            if (bio) {
                putBoolean(KEY_BIOMETRIC_ENABLED, true)
                putString(KEY_LAST_EMAIL, email)
            }
            // With lock=true and only nPin set, the lock flag and normal hash return, while absent
            // hashes and phone stay removed; with lock=false none of these come back.
            if (lock) {
                putBoolean(KEY_PIN_LOCK_ENABLED, true)
                nPin?.let { putString(KEY_NORMAL_PIN_HASH, it) }
                dPin?.let { putString(KEY_DECOY_PIN_HASH, it) }
                pPin?.let { putString(KEY_PANIC_PIN_HASH, it) }
                phone?.let { putString(KEY_PHONE_NUMBER, it) }
            }
        }
    }

    /**
     * Unlike clear(), this keeps nothing, so PIN lock and biometric settings are lost too.
     */
    fun wipe() {
        prefs.edit { clear() }
    }

    /**
     * These strings are the stored entry names; renaming one leaves existing data under the old
     * name unreadable through this class.
     */
    companion object {
        private const val KEY_JWT_TOKEN = "jwt_token"
        private const val KEY_DEVICE_ID = "device_id"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_USERNAME = "username"
        private const val KEY_BIOMETRIC_ENABLED = "biometric_enabled"
        private const val KEY_LAST_EMAIL = "last_login_email"
        private const val KEY_NORMAL_PIN_HASH = "normal_pin_hash"
        private const val KEY_DECOY_PIN_HASH = "decoy_pin_hash"
        private const val KEY_PANIC_PIN_HASH = "panic_pin_hash"
        private const val KEY_PIN_LOCK_ENABLED = "pin_lock_enabled"
        private const val KEY_PHONE_NUMBER = "phone_number"
        private const val KEY_FAILED_PIN_ATTEMPTS = "failed_pin_attempts"
        private const val KEY_LAST_PIN_ATTEMPT_TS = "last_pin_attempt_ts"
    }
}
