package com.melletia.app.contacts

import android.content.Context
import android.provider.ContactsContract.CommonDataKinds.Phone
import com.melletia.app.data.remote.dto.PhoneDiscoveryMatch
import com.melletia.app.data.repository.MelletiaRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.MessageDigest
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Reads device contacts, hashes phone numbers with SHA-256, and sends hashes to the backend
 * for phone discovery. Raw phone numbers never leave the device.
 */
@Singleton
class PhonebookSyncService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: MelletiaRepository,
) {
    /**
     * Reads all phone numbers from device contacts.
     */
    private fun readDeviceContacts(): List<PhonebookEntry> {
        val entries = mutableListOf<PhonebookEntry>()
        val projection = arrayOf(
            Phone.DISPLAY_NAME,
            Phone.NUMBER,
        )
        val cursor = context.contentResolver.query(
            Phone.CONTENT_URI,
            projection,
            null,
            null,
            null,
        )
        // A null cursor yields an empty list, and sync then returns empty lists.
        cursor?.use {
            val nameIndex = it.getColumnIndexOrThrow(Phone.DISPLAY_NAME)
            val numberIndex = it.getColumnIndexOrThrow(Phone.NUMBER)
            while (it.moveToNext()) {
                // Rows lacking a name or number are dropped.
                val name = it.getString(nameIndex) ?: continue
                val rawNumber = it.getString(numberIndex) ?: continue
                entries.add(PhonebookEntry(name = name, phoneNumber = rawNumber))
            }
        }
        // Keeps the first entry per digits-and-plus form, so "(555) 123-4567" and "555-123-4567"
        // collapse.
        return entries.distinctBy { it.phoneNumber.filter { c -> c.isDigit() || c == '+' } }
    }

    /**
     * Normalizes a phone number to E.164 format (best-effort).
     * Strips spaces, dashes, parentheses. Ensures leading +.
     */
    private fun normalizeE164(phoneNumber: String): String? {
        val cleaned = phoneNumber.filter { it.isDigit() || it == '+' }
        // Length counts a leading '+'; "+12345" gives null and the contact is skipped.
        if (cleaned.length < 7) return null
        return if (cleaned.startsWith("+")) cleaned else "+$cleaned"
    }

    /**
     * SHA-256 hashes a normalized phone number.
     */
    private fun sha256Hex(input: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val hashBytes = digest.digest(input.toByteArray(Charsets.UTF_8))
        // Two lowercase hex digits per byte, so 64 characters.
        return hashBytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * Full sync flow: read contacts → normalize → hash → send to backend → return matches.
     */
    suspend fun syncPhonebook(): Result<PhonebookSyncResult> {
        // A null-safe query, a missing column or a failed batch becomes a failed Result.
        return runCatching {
            // Read device contacts
            val contacts = readDeviceContacts()
            if (contacts.isEmpty()) {
                return@runCatching PhonebookSyncResult(emptyList(), emptyList())
            }

            // Normalize and hash
            val hashMap = mutableMapOf<String, PhonebookEntry>() // hash → entry
            for (entry in contacts) {
                val normalized = normalizeE164(entry.phoneNumber) ?: continue
                val hash = sha256Hex(normalized)
                // Numbers normalizing alike share a hash; the later entry replaces the earlier.
                hashMap[hash] = entry.copy(phoneNumber = normalized) // store normalized number
            }

            if (hashMap.isEmpty()) return@runCatching PhonebookSyncResult(emptyList(), emptyList())

            // Send hashes to backend in batches of 500
            val hashes = hashMap.keys.toList()
            val allMatches = mutableListOf<PhoneDiscoveryMatch>()
            // 1,201 hashes make three requests: 500, 500, 201.
            for (chunk in hashes.chunked(500)) {
                // The first failed batch aborts the sync, discarding matches already collected.
                val matches = repository.phoneDiscovery(chunk).getOrThrow()
                allMatches.addAll(matches)
            }

            val matchedHashes = allMatches.mapNotNull { it.hash }.toSet()
            val unmatched = hashMap.filterKeys { it !in matchedHashes }.values.distinctBy { e -> e.phoneNumber }.toList()

            PhonebookSyncResult(
                matched = allMatches,
                unmatched = unmatched,
            )
        }
    }
}
