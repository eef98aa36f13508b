package com.melletia.app.socket

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Módulo Hilt vazio.
 */
@Module
@InstallIn(SingletonComponent::class)
object SocketHiltModule
