package com.melletia.app.ui.viewmodel

/** Estado de carregamento uniforme para telas que listam ([Loading] no primeiro load). */
sealed interface ListUiState<out T> {
    /**
     * Loading and Error use Nothing, so covariance lets them stand for any item type.
     */
    data object Loading : ListUiState<Nothing>

    data class Success<T>(val items: List<T>) : ListUiState<T>

    data class Error(val message: String) : ListUiState<Nothing>
}
