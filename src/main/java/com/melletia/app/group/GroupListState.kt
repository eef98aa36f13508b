/*
 * State for a list screen; Loading and Error use Nothing, so covariance fits them to any element
 * type.
 */
package com.melletia.app.group

sealed interface GroupListState<out T> {
    data object Loading : GroupListState<Nothing>

    data class Error(val message: String) : GroupListState<Nothing>

    data class Success<T>(val items: List<T>) : GroupListState<T>
}
