/*
 * Lets code that Hilt cannot inject fetch a DeepLinkHandler from the application-level component.
 */
package com.melletia.app.ui.navigation

import com.melletia.app.auth.DeepLinkHandler
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** Hilt entry point exposing [DeepLinkHandler]. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface DeepLinkHandlerEntryPoint {
    /**
     * Hilt generates this getter, which returns the DeepLinkHandler binding from
     * SingletonComponent.
     */
    fun deepLinkHandler(): DeepLinkHandler
}
