/*
 * Exposes the handler's shared stream of OAuth callbacks to screens through a view model.
 */
package com.melletia.app.ui.viewmodel

import androidx.lifecycle.ViewModel

import com.melletia.app.auth.OAuthCallback
import com.melletia.app.auth.OAuthCallbackHandler

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.SharedFlow

/** Expõe os callbacks do [OAuthCallbackHandler]. */
@HiltViewModel
class OAuthCallbackViewModel @Inject constructor(
    handler: OAuthCallbackHandler,
) : ViewModel() {

    /**
     * The handler's own flow is passed on, so replay and buffering follow the handler.
     */
    val callbacks: SharedFlow<OAuthCallback> = handler.callbacks
}
