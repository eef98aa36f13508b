/*
 * Holds the backend discovery matches plus the contacts whose hashed numbers matched nothing.
 */
package com.melletia.app.contacts

import com.melletia.app.data.remote.dto.PhoneDiscoveryMatch

data class PhonebookSyncResult(
    val matched: List<PhoneDiscoveryMatch>,
    val unmatched: List<PhonebookEntry>,
)
