/*
 * Bundles the panic, duress-decoy and paranoid-mode operations behind one injected singleton. Each
 * suspend method forwards to PanicRepository, ParanoidRepository or ParanoidWipe and returns that
 * collaborator's Result unchanged. Only triggerPanicAndWipeLocal calls two collaborators, in a
 * fixed order.
 */
package com.melletia.app.data.repository

import com.melletia.app.panic.DecoyAccountDto
import com.melletia.app.panic.DuressStatusDto
import com.melletia.app.panic.PanicRepository
import com.melletia.app.panic.PanicStatusDto
import com.melletia.app.panic.ParanoidWipe
import com.melletia.app.paranoid.ParanoidRepository
import com.melletia.app.paranoid.ParanoidStatsDto
import com.melletia.app.paranoid.ParanoidStatusDto
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Thin facade over the panic / paranoid sub-repos.
 */
@Singleton
class SecurityRepository @Inject constructor(
    private val panic: PanicRepository,
    private val paranoid: ParanoidRepository,
    private val paranoidWipe: ParanoidWipe,
) {
    // ── Panic ──────────────────────────────────────────────────────────
    suspend fun panicStatus(): Result<PanicStatusDto> = panic.status()

    /**
     * The pin, wipe flag and notify list are passed through as given, with no checks here.
     */
    suspend fun setupPanic(pin: String, wipeOnTrigger: Boolean, notify: List<String>): Result<Unit> =
        panic.setup(pin, wipeOnTrigger, notify)

    suspend fun disablePanic(): Result<Unit> = panic.disable()

    // The local wipe runs whatever the remote trigger returned; the caller gets the remote result.
    suspend fun triggerPanicAndWipeLocal(reason: String): Result<Unit> {
        // The remote call finishes before the wipe starts, and a failed Result still lets the wipe
        // run. An exception thrown here would skip the wipe.
        val remote = panic.trigger(reason)
        paranoidWipe.wipeEverything()
        // Any exception from wipeEverything propagates in place of this Result.
        return remote
    }

    // ── Duress decoys ──────────────────────────────────────────────────
    suspend fun duressStatus(): Result<DuressStatusDto> = panic.duressStatus()
    suspend fun setupDuress(pin: String): Result<Unit> = panic.duressSetup(pin)
    suspend fun listDecoys(): Result<List<DecoyAccountDto>> = panic.listDecoys()
    /**
     * The count goes to the panic repository without any range check here.
     */
    suspend fun generateDecoys(count: Int): Result<List<DecoyAccountDto>> = panic.generateDecoys(count)

    // ── Paranoid mode ──────────────────────────────────────────────────
    suspend fun paranoidStatus(): Result<ParanoidStatusDto> = paranoid.refreshStatus()
    suspend fun paranoidStats(): Result<ParanoidStatsDto> = paranoid.stats()
    suspend fun enableParanoid(): Result<Unit> = paranoid.enable()
    suspend fun disableParanoid(): Result<Unit> = paranoid.disable()
    /**
     * Unlike the panic path, this calls clearDatabase only and makes no remote call.
     */
    suspend fun wipeLocalOnly(): Result<Unit> = paranoidWipe.clearDatabase()
}
