/*
 * Filters the collector's log entries by a set of enabled levels and a text query, and exposes
 * both the filtered and the raw lists as state flows. Any change to the logs, the levels or the
 * query reruns the filter. toggleLevel and setQuery only replace state values, while clear and
 * dumpAsText pass through to the collector.
 */
package com.melletia.app.ui.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melletia.app.debug.LogCollector
import com.melletia.app.debug.LogEntry
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * Viewmodel de la pantalla "Logs de debug".
 *
 * Filtra el output del [LogCollector]. Por defecto muestra VERBOSE/DEBUG/INFO/WARN/ERROR.
 */
@HiltViewModel
class DebugLogsViewModel @Inject constructor(
    private val collector: LogCollector,
) : ViewModel() {

    private val _enabledLevels = MutableStateFlow(DEFAULT_LEVELS)
    val enabledLevels = _enabledLevels.asStateFlow()

    private val _query = MutableStateFlow("")
    val query = _query.asStateFlow()

    /** Logs filtrados por nivel y query. Reactivo a [collector.logs]. */
    val filtered: StateFlow<List<LogEntry>> = combine(
        collector.logs,
        _enabledLevels,
        _query,
    ) { all, levels, q ->
        val needle = q.trim()
        all.asSequence()
            .filter { it.level in levels }
            .filter {
                // A blank query keeps every entry. Otherwise the trimmed text must occur, ignoring
                // case, in the tag or the message, so " net " matches the tag "Network".
                needle.isEmpty() ||
                    it.tag.contains(needle, ignoreCase = true) ||
                    it.message.contains(needle, ignoreCase = true)
            }
            .toList()
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Logs sin filtrar. */
    val allLogs: StateFlow<List<LogEntry>> = collector.logs

    fun toggleLevel(level: Int) {
        // Builds a new set instead of changing the current one, so the StateFlow sees a different
        // value and emits it.
        _enabledLevels.value = _enabledLevels.value.toMutableSet().also {
            // add returns false when the level is already present, so the same call removes it
            // instead; toggling DEBUG twice restores the default set.
            if (!it.add(level)) it.remove(level)
        }
    }

    fun setQuery(value: String) {
        _query.value = value
    }

    fun clear() {
        collector.clear()
    }

    /** Devuelve el dump completo en texto plano. */
    fun dumpAsText(): String = collector.dumpAsText()

    companion object {
        // ASSERT is not in this set, so assert-level entries stay hidden until toggled on.
        val DEFAULT_LEVELS = setOf(
            Log.VERBOSE,
            Log.DEBUG,
            Log.INFO,
            Log.WARN,
            Log.ERROR,
        )
    }
}
