package com.melletia.app.ui.viewmodel

import com.melletia.app.data.remote.dto.SearchUserDto

/** Estado de una búsqueda de usuarios en el directorio. */
sealed class DirectorySearchState {
    data object Idle : DirectorySearchState()
    data object Loading : DirectorySearchState()
    /**
     * An empty users list is still Success, distinct from Idle.
     */
    data class Success(val users: List<SearchUserDto>) : DirectorySearchState()
    data class Error(val message: String) : DirectorySearchState()
}
